/*
 * Adapts a ShowCallback failure to an IInterstitialAdShowListener, forwarding the error and reason
 * together with the InterstitialAd held since construction; show failure is the only event this
 * class relays.
 */
package com.unity3d.mediation.adunit;

import com.unity3d.mediation.IInterstitialAdShowListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.errors.ShowError;

public final class InterstitialShowCallback implements ShowCallback {
    public final IInterstitialAdShowListener listener;
    public final InterstitialAd ad;

    public InterstitialShowCallback(IInterstitialAdShowListener listener, InterstitialAd ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onFailedShow(ShowError error, String reason) {
        listener.onInterstitialFailedShow(ad, error, reason);
    }
}
