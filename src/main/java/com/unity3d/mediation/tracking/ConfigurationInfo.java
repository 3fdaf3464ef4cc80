/*
 * Adapts a configuration response to TrackingConfig by reading each identifier out of the held
 * response on every call. Nothing is cached or copied, so every getter reflects the one response
 * given to the constructor.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;

public class ConfigurationInfo implements TrackingConfig {

    /**
     * Public and final, so the wrapped response cannot be swapped, and the getters always read
     * from it.
     */
    public final Sdk.ConfigurationResponse response;

    public ConfigurationInfo(Sdk.ConfigurationResponse response) {
        this.response = response;
    }

    @Override
    public String getMedConfigId() {
        return response.getSourceVersions().getMedConfigId();
    }

    @Override
    public String getInstanceId() {
        return response.getInstanceId();
    }

    @Override
    public String getWaterfallId() {
        return response.getAdUnit().getWaterfall().getWaterfallId();
    }

    @Override
    public String getAbVariantId() {
        return response.getAdUnit().getWaterfall().getAbVariantId();
    }

    @Override
    public String getAdUnitSlot() {
        return response.getAdUnit().getAdUnitName();
    }

    // AdFormat numbers match the configuration's AdUnitFormat (1 rewarded, 2 interstitial, 3 banner)
    @Override
    public AdFormat getFormat() {
        // Protobuf forNumber returns null for a number the AdFormat enum does not define, so
        // callers may receive null here.
        return AdFormat.forNumber(response.getAdUnit().getAdUnitFormatValue());
    }

    @Override
    public String getPlacementId() {
        return response.getAdUnit().getPlacementId();
    }

    @Override
    public String getSessionId() {
        return response.getSessionId();
    }
}
