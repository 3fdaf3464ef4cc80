/*
 * Declares how an ad of type A is loaded from a waterfall configuration, with results reported
 * through a LoadCallback.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.waterfall.WaterfallConfig;
import com.unity3d.mediation.tracking.TrackingConfig;

public interface AdLoader<A> {
    void load(final WaterfallConfig config,
        LoadCallback<A> loader,
        AdObjectData<A> adObjectData,
        TrackingConfig trackingConfig,
        String requestId,
        long loadStartTime,
        int attemptCount);
}
