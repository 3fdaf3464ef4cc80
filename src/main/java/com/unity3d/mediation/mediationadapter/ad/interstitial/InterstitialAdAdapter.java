/*
 * Fixes the generic ad adapter to the interstitial load and show listener types.
 */
package com.unity3d.mediation.mediationadapter.ad.interstitial;

import com.unity3d.mediation.mediationadapter.ad.AdAdapter;

public interface InterstitialAdAdapter extends AdAdapter<InterstitialLoadListener, InterstitialShowListener> {
}
