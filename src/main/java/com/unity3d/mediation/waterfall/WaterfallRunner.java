/*
 * Declares one call that loads a waterfall config for an ad unit and format through a loader
 * factory, reporting results to a listener.
 */
package com.unity3d.mediation.waterfall;

import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;

public interface WaterfallRunner {
    <T> void loadWaterfall(WaterfallListener<T> listener,
            LoaderFactory<T> adapterFactory,
            WaterfallConfig config,
            String instanceId,
            String adUnitId,
            AdFormat adFormat,
            EventTracker.TrackingParams trackingParams);
}
