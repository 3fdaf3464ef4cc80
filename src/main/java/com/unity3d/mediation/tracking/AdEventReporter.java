/*
 * Declares the reporting hooks for each stage of an ad unit's life: SDK initialization,
 * configuration requests, load and show calls, waterfall requests, and the events of individual
 * line items from request to reward. Line-item methods all take the same seven arguments, namely
 * adapter name, ad network, tracking config, ad unit id, dimensions, usage type and a stats index,
 * so one event can be told apart from another only by its method.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

public interface AdEventReporter {
    void trackInitializeCalled();

    /**
     * Waterfall events carry the tracking config and stats index but no ad network or dimensions,
     * unlike the line-item events.
     */
    void trackWaterfallRequestFailed(TrackingConfig adUnit, String adUnitId, String adapterName, int statsIndex);

    void trackLineItemRequested(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex);

    /**
     * Caller-level calls such as load, show and configuration requests take only the ad unit id
     * and dimensions, without any config.
     */
    void trackLoadCalled(String adUnitId, String dimensions);

    void trackInitializeSucceeded();

    void trackWaterfallRequested(TrackingConfig adUnit, String adUnitId, String adapterName, int statsIndex);

    void trackLineItemReceived(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex);

    void trackConfigurationRequested(String adUnitId, String dimensions);

    void trackInitializeFailed();

    void trackLineItemRequestFailed(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex);

    void trackConfigurationRequestFailed(String adUnitId, String dimensions);

    void trackConfigurationRequestSucceeded(String adUnitId, String dimensions);

    void trackLineItemShown(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex);

    void trackShowCalled(String adUnitId, String dimensions);

    void trackLineItemClicked(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex);

    void trackLineItemCompleted(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex);

    void trackLineItemRewarded(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex);

    void trackLineItemImpression(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex);
}
