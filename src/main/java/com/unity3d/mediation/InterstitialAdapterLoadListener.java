package com.unity3d.mediation;

import com.unity3d.mediation.loader.AdLoadCallback;
import com.unity3d.mediation.mediationadapter.ads.interstitial.InterstitialAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;

/**
 * Wraps a load callback in an InterstitialLoadListener.
 */
public class InterstitialAdapterLoadListener implements InterstitialLoadListener {
    public final AdLoadCallback loadCallback;
    public final InterstitialAdAdapter adapter;

    public InterstitialAdapterLoadListener(
            InterstitialAdapterFactory interstitialAdapterFactory,
            AdLoadCallback callback,
            InterstitialAdAdapter interstitialAd) {
        loadCallback = callback;
        adapter = interstitialAd;
    }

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
}
