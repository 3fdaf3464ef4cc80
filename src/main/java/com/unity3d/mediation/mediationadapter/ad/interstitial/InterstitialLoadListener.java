/*
 * Subtype of AdLoadListener that adds no methods, giving interstitial loads their own type.
 */
package com.unity3d.mediation.mediationadapter.ad.interstitial;

import com.unity3d.mediation.mediationadapter.ad.AdLoadListener;

public interface InterstitialLoadListener extends AdLoadListener {}
