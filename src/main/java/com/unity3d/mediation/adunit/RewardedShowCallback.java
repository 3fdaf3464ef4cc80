/*
 * Adapts a ShowCallback failure to an IRewardedAdShowListener, forwarding the error and reason
 * along with the RewardedAd captured in the constructor; no other show events pass through it.
 */
package com.unity3d.mediation.adunit;

import com.unity3d.mediation.IRewardedAdShowListener;
import com.unity3d.mediation.RewardedAd;
import com.unity3d.mediation.errors.ShowError;

public final class RewardedShowCallback implements ShowCallback {
    public final IRewardedAdShowListener listener;
    public final RewardedAd ad;

    public RewardedShowCallback(IRewardedAdShowListener listener, RewardedAd ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onFailedShow(ShowError error, String reason) {
        listener.onRewardedFailedShow(ad, error, reason);
    }
}
