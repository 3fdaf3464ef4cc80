/*
 * Follows a shown RewardedAd through show, click, close or show failure, and separately through
 * onUserRewarded when a reward is granted.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.ShowError;

public interface IRewardedAdShowListener {
    void onRewardedShowed(RewardedAd ad);

    void onRewardedClicked(RewardedAd ad);

    void onRewardedClosed(RewardedAd ad);

    void onRewardedFailedShow(RewardedAd ad, ShowError error, String msg);

    void onUserRewarded(RewardedAd ad, IReward reward);
}
