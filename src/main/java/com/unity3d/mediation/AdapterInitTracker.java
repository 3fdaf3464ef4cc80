/*
 * Measures and reports one adapter's initialization. The constructor records the ad network, its
 * adapter and SDK versions, the caller's metadata and a start time. Whichever listener callback
 * the adapter invokes works out the time elapsed since that start, logs the result, and sends a
 * success or failure event to the EventTracker.
 */
package com.unity3d.mediation;

import android.os.SystemClock;

import com.unity3d.mediation.adunit.Helpers;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.errors.AdapterErrorType;
import com.unity3d.mediation.mediationadapter.AdapterLoadListener;
import com.unity3d.mediation.tracking.EventTracker;

import java.util.Map;

public class AdapterInitTracker implements AdapterLoadListener {

    public final Enums.AdNetworkName adNetwork;
    public final String adapterVersion;
    public final String sdkVersion;
    public final Map<String, String> metadata;

    /**
     * Taken when the tracker is constructed, so the reported duration runs from creation to the
     * callback; building it long before initialization starts would inflate the figure.
     */
    public final long startTime = Helpers.elapsedRealtime();

    public final EventTracker tracker;

    public AdapterInitTracker(Map<String, String> metadata, MediationAdapter mediationAdapter, EventTracker tracker) {
        this.adNetwork = mediationAdapter.getAdNetworkName();
        this.adapterVersion = Helpers.getAdapterVersion(mediationAdapter.getAdNetworkName());
        this.sdkVersion  = Helpers.getAdNetworkSdkVersion(mediationAdapter.getAdNetworkName());
        this.metadata = metadata;
        this.tracker = tracker;
    }

    @Override
    public void onAdapterLoaded() {
        // Elapsed time is the current elapsed-realtime clock minus startTime, taken in the same
        // way on both the success and failure paths.
        long adapterInitializationSeconds = SystemClock.elapsedRealtime() - startTime;

        MediationLogger.logInfo(adNetwork
                + " adapter initialized. Adapter Version: " + adapterVersion
                + ". SDK Version: " + sdkVersion + ".");

        tracker.trackAdapterInitializationSucceeded("00000000-0000-0000-0000-000000000000",
                Helpers.toAdapterNetwork(adNetwork),
                metadata,
                adapterInitializationSeconds);
    }

    @Override
    public void onAdapterLoadFailed(AdapterErrorType errorType, String message) {
        long adapterInitializationSeconds = SystemClock.elapsedRealtime() - startTime;

        // Failure is logged as a warning rather than info, and the adapter's error type and
        // message are forwarded to the tracker unchanged.
        MediationLogger.logWarning(adNetwork
                + " adapter failed to initialize. Adapter Version: " + adapterVersion
                + ". SDK Version: " + sdkVersion + ".");

        tracker.trackAdapterInitializationFailed("00000000-0000-0000-0000-000000000000",
                Helpers.toAdapterNetwork(adNetwork),
                metadata,
                adapterInitializationSeconds,
                message,
                errorType);
    }
}
