/*
 * Adapts the generic LoadListener callbacks to an IRewardedAdLoadListener, forwarding each load
 * success or failure, with its error and reason, together with the RewardedAd held since
 * construction.
 */
package com.unity3d.mediation.adunit;

import com.unity3d.mediation.IRewardedAdLoadListener;
import com.unity3d.mediation.RewardedAd;
import com.unity3d.mediation.errors.LoadError;

public final class RewardedLoadCallback implements LoadListener {
    public final IRewardedAdLoadListener listener;
    public final RewardedAd ad;

    public RewardedLoadCallback(IRewardedAdLoadListener listener, RewardedAd ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onLoaded() {
        listener.onRewardedLoaded(ad);
    }

    @Override
    public void onFailedLoad(LoadError error, String reason) {
        listener.onRewardedFailedLoad(ad, error, reason);
    }
}
