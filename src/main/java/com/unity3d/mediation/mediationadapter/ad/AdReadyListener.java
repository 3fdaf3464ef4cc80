/*
 * Single-method callback that receives a RewardedAdInfo through onAdReady.
 */
package com.unity3d.mediation.mediationadapter.ad;

import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdInfo;

public interface AdReadyListener {
    void onAdReady(RewardedAdInfo rewardedAdInfo);
}
