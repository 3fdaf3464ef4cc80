package com.unity3d.mediation.mediationadapter.ad.interstitial;

import com.unity3d.mediation.mediationadapter.ad.AdAdapter;

public interface InterstitialAd2 extends AdAdapter<InterstitialLoadListener, InterstitialShowListener> {
}
