/*
 * Adapts the generic LoadListener callbacks to an IInterstitialAdLoadListener, passing the stored
 * InterstitialAd with each load success or failure, along with any error and reason, so the
 * listener knows which ad the result belongs to.
 */
package com.unity3d.mediation.adunit;

import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.errors.LoadError;

public final class InterstitialLoadCallback implements LoadListener {
    public final IInterstitialAdLoadListener listener;
    public final InterstitialAd ad;

    public InterstitialLoadCallback(IInterstitialAdLoadListener listener, InterstitialAd ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onLoaded() {
        listener.onInterstitialLoaded(ad);
    }

    @Override
    public void onFailedLoad(LoadError error, String reason) {
        listener.onInterstitialFailedLoad(ad, error, reason);
    }
}
