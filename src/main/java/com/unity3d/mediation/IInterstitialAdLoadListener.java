/*
 * Reports whether an InterstitialAd load succeeded, or the LoadError and message when it failed.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

public interface IInterstitialAdLoadListener {
    void onInterstitialLoaded(InterstitialAd ad);

    void onInterstitialFailedLoad(InterstitialAd ad, LoadError error, String msg);
}
