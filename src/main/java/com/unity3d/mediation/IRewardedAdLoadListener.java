/*
 * Reports whether a RewardedAd load succeeded, or the LoadError and message when it failed.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

public interface IRewardedAdLoadListener {
    void onRewardedLoaded(RewardedAd ad);

    void onRewardedFailedLoad(RewardedAd ad, LoadError error, String msg);
}
