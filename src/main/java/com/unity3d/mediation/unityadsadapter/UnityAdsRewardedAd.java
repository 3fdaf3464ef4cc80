/*
 * Unity Ads rewarded placement. It adds one rule to the shared fullscreen behaviour: a show that
 * ends COMPLETED hands this ad, as its RewardedAdInfo, to the listener's onAdReady before the
 * common completion handling runs. Skipped or failed shows go straight to the common handling. The
 * network version it reports is the Unity Ads SDK version.
 */
package com.unity3d.mediation.unityadsadapter;

import com.unity3d.ads.UnityAds;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdInfo;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedLoadListener;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedShowListener;
import com.unity3d.mediation.unityadsadapter.sdk.UnityAdsApi;

/**
 * A rewarded placement: a show watched to the end rewards the user before the ad closes.
 */
class UnityAdsRewardedAd extends UnityAdsFullscreenAd<RewardedLoadListener, RewardedShowListener>
        implements RewardedAdAdapter, RewardedAdInfo {
    UnityAdsRewardedAd(UnityAdsApi api, String placementId) {
        super(api, placementId);
    }

    @Override
    void onShowComplete(RewardedShowListener listener, UnityAds.UnityAdsShowCompletionState state) {
        // Only a show watched to the end is rewarded, and the reward comes before super's handling
        // of the close.
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            listener.onAdReady(this);
        }
        super.onShowComplete(listener, state);
    }

    @Override
    public String getNetworkVersion() {
        return UnityAds.getVersion();
    }
}
