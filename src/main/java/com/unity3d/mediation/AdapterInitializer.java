/*
 * Starts one mediation adapter from its configuration entry. A missing adapter is only reported.
 * Otherwise the init call is reported, header-bidding adapters are registered with the registry,
 * and initialize is called with a tracking callback. Errors that initialize throws synchronously
 * are sent to that same callback as a failure.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterLoader;
import com.unity3d.mediation.mediationadapter.errors.AdapterErrorType;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.adunit.Helpers;

import java.util.Map;

/**
 * Responsible for initialization of individual adapters
 */
public class AdapterInitializer {

    public final EventTracker eventTracker;
    public final MediationRegistry tokenTracker;

    public AdapterInitializer(
            EventTracker eventTracker,
            MediationRegistry tokenTracker) {
        this.eventTracker = eventTracker;
        this.tokenTracker = tokenTracker;
    }

    public void loadAdapter(
            Sdk.InitializationResponse.AdapterClass configAdapterClass,
            MediationAdapter adapter,
            Map<String, String> initParams) {
        AdNetwork network = Helpers.toAdapterNetwork(configAdapterClass.getAdnetworkName());

        // A null adapter means the network could not be resolved: it is tracked as not found and
        // nothing else happens.
        if (adapter == null) {
            eventTracker.trackAdapterNotFound(
                    AdapterLoader.class,
                    "00000000-0000-0000-0000-000000000000",
                    null,
                    network);
            return;
        }

        eventTracker.trackAdapterInitializationCalled(
                "00000000-0000-0000-0000-000000000000",
                network,
                initParams,
                configAdapterClass.getUsageType());
        // Header bidders are registered under the enum name of their network before initializing.
        // This cast is outside the try, so an adapter that is not an AdapterWrapper throws
        // ClassCastException to the caller here.
        if (configAdapterClass.getUsageType() == Enums.UsageType.HEADER_BIDDER) {
            tokenTracker.registerAdapter(((AdapterWrapper)adapter).getAdNetworkName().name(), adapter);
        }

        AdapterInitTracker callback = new AdapterInitTracker(initParams,
                adapter,
                eventTracker);
        // Any Throwable from initialize, including a failed cast, becomes an UNKNOWN failure on
        // the callback instead of propagating.
        try {
            ((AdapterWrapper)adapter).initialize(
                    callback,
                    initParams);
        } catch (Throwable error) {
            callback.onAdapterLoadFailed(
                    AdapterErrorType.UNKNOWN,
                    error.getMessage());
        }
    }
}
