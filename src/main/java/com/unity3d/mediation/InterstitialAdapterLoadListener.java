/*
 * Forwards an interstitial adapter's load result to the waterfall callback: the adapter instance
 * on success, or the error type and message on failure.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;
import com.unity3d.mediation.waterfall.LoadResultCallback;

/**
 * Wraps a load callback in an InterstitialLoadListener.
 */
public class InterstitialAdapterLoadListener implements InterstitialLoadListener {
    public final LoadResultCallback loadCallback;
    public final InterstitialAdAdapter adapter;

    public InterstitialAdapterLoadListener(
            InterstitialAdapterFactory interstitialAdapterFactory,
            LoadResultCallback callback,
            InterstitialAdAdapter interstitialAd) {
        loadCallback = callback;
        adapter = interstitialAd;
    }

    /**
     * The adapter passed here is the loaded result, so it is what the waterfall receives to work
     * with afterwards.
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
}
