/*
 * Read-only set of identifiers attached to tracked events; ConfigurationInfo supplies them from a
 * configuration response.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.tracking.v2.proto.AdFormat;

public interface TrackingConfig {
    String getMedConfigId();
    String getInstanceId();
    String getWaterfallId();
    String getAbVariantId();
    String getAdUnitSlot();
    AdFormat getFormat();
    String getPlacementId();
    String getSessionId();
}
