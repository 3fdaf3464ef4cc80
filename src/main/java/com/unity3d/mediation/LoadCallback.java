/*
 * Reports a load's outcome: the ad with its line item, or an error.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.waterfall.LineItem;

public interface LoadCallback<A> {
    void onLoaded(A ad, LineItem result);

    void onLoadFailed(LoadError error, String reason);
}
