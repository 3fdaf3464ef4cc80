/*
 * Connects a network's banner events to the waterfall and to the banner view. Load success and
 * failure go to the waterfall result callback, while dismiss, ready and click events go to the
 * loader's event listener.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.waterfall.LoadResultCallback;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerAd;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerListener;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;

/**
 * Wraps a banner load callback in a BannerListener.
 */
public class BannerAdapterCallback implements BannerListener {
    public final BannerAdLoader bannerLoader;
    public final LoadResultCallback loadCallback;
    public final BannerAd adapter;

    public BannerAdapterCallback(
            BannerAdLoader bannerLoader,
            LoadResultCallback loadCallback,
            BannerAd adapter) {
        this.bannerLoader = bannerLoader;
        this.loadCallback = loadCallback;
        this.adapter = adapter;
    }

    /**
     * Reports the adapter instance itself as the loaded result, so the waterfall holds the object
     * that produced the banner.
     */
    @Override
    public void onAdLoaded() {
        loadCallback.onLoaded(
                adapter);
    }

    @Override
    public void onAdLoadFailed(LoadErrorType errorType, String errorMessage) {
        loadCallback.onLoadFailed(
                errorType,
                errorMessage);
    }

    /**
     * The loader's eventListener must be a BannerAdView.BannerEventListener; with any other type,
     * this method and the two after it throw ClassCastException.
     */
    @Override
    public void onAdDismissed() {
        ((BannerAdView.BannerEventListener)bannerLoader.eventListener).onAdDismissed();
    }

    @Override
    public void onBannerReady() {
        ((BannerAdView.BannerEventListener)bannerLoader.eventListener).onBannerReady();
    }

    @Override
    public void onBannerClicked() {
        ((BannerAdView.BannerEventListener)bannerLoader.eventListener).onBannerClicked();
    }
}
