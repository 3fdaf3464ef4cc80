/*
 * Fixes the generic ad adapter to the rewarded load and show listener types.
 */
package com.unity3d.mediation.mediationadapter.ad.rewarded;

import com.unity3d.mediation.mediationadapter.ad.AdAdapter;

public interface RewardedAdAdapter extends AdAdapter<RewardedLoadListener, RewardedShowListener> {
}
