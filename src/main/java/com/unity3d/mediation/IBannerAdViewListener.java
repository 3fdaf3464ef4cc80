package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

public interface IBannerAdViewListener {
    void onBannerAdViewLoaded(BannerAdView bannerAdView);

    /**
     * A reload replaced the ad; error and msg are null when it succeeded.
     */
    void onBannerAdViewRefreshed(BannerAdView bannerAdView, LoadError error, String msg);

    void onBannerAdViewFailedLoad(BannerAdView bannerAdView, LoadError error, String msg);

    void onBannerAdViewClick(BannerAdView bannerAdView);
}
