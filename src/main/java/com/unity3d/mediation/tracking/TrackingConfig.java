package com.unity3d.mediation.tracking;

import com.unity3d.mediation.tracking.v2.proto.AdFormat;

public interface TrackingConfig {
    String getMedConfigId2();
    String getInstanceId();
    String getWaterfallId2();
    String getAbVariantId2();
    String getAdUnitSlot();
    AdFormat getFormat();
    String getPlacementId();
    String getSessionId();
}
