/*
 * Unity Ads interstitial placement.
 */
package com.unity3d.mediation.unityadsadapter;

import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialShowListener;
import com.unity3d.mediation.unityadsadapter.sdk.UnityAdsApi;

/**
 * All loading and showing comes from UnityAdsFullscreenAd, typed with the interstitial listeners.
 */
class UnityAdsInterstitialAd extends UnityAdsFullscreenAd<InterstitialLoadListener, InterstitialShowListener>
        implements InterstitialAdAdapter {
    UnityAdsInterstitialAd(UnityAdsApi api, String placementId) {
        super(api, placementId);
    }
}
