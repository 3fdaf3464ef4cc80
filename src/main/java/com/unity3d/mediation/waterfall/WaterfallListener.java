/*
 * Receives waterfall progress: each line item that loads, with its ad object and item, or fails,
 * plus a reason when the whole waterfall fails.
 */
package com.unity3d.mediation.waterfall;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

public interface WaterfallListener<T> {
    void onLineItemLoaded(T adObject, String id, AdNetwork adNetwork, LineItem lineItem, Enums.UsageType usageType);

    void onLineItemFailed(String id, AdNetwork adNetwork, Enums.UsageType usageType);

    void onWaterfallFailed(String reason);
}
