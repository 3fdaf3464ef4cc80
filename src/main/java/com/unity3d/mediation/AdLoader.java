package com.unity3d.mediation;

import com.unity3d.mediation.loading.AdUnitConfig;
import com.unity3d.mediation.tracking.TrackingConfig;

public interface AdLoader<A> {
    void load(final AdUnitConfig config,
        LoadCallback loader,
        AdObjectData<A> adObjectData,
        TrackingConfig trackingConfig,
        String requestId,
        long loadStartTime,
        int attemptCount);
}
