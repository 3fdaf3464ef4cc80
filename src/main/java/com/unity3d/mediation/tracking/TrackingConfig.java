package com.unity3d.mediation.tracking;

public interface TrackingConfig {
    String getMedConfigId2();
    String getInstanceId();
    String getWaterfallId2();
    String getAbVariantId2();
}
