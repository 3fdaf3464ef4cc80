package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;

public class ConfigurationInfo implements TrackingConfig {

    public final Sdk.ConfigurationResponse response;

    public ConfigurationInfo(Sdk.ConfigurationResponse response) {
        this.response = response;
    }

    @Override
    public String getMedConfigId2() {
        return response.getSourceVersions().getMedConfigId();
    }

    @Override
    public String getInstanceId() {
        return response.getInstanceId();
    }

    @Override
    public String getWaterfallId2() {
        return response.getAdUnit().getWaterfall().getWaterfallId();
    }

    @Override
    public String getAbVariantId2() {
        return response.getAdUnit().getWaterfall().getAbVariantId();
    }
}
