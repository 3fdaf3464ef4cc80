package com.unity3d.mediation.unityadsadapter;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerAd;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerListener;

/**
 * A Unity Ads banner: loads when its show listener is set, then hands its view to the view listener.
 */
class UnityAdsBannerAd implements BannerAd {
    private final com.unity3d.mediation.unityadsadapter.sdk.BannerAd banner;

    UnityAdsBannerAd(com.unity3d.mediation.unityadsadapter.sdk.BannerAd banner) {
        this.banner = banner;
    }

    @Override
    public void setShowListener(BannerListener showListener) {
        banner.load(showListener);
    }

    @Override
    public void setViewListener(ViewListener viewListener) {
        viewListener.onBannerViewReady(banner.getView());
    }

    @Override
    public String getNetworkName() {
        return AdNetwork.UNITY.name();
    }

    @Override
    public void destroy() {
        banner.destroy();
    }
}
