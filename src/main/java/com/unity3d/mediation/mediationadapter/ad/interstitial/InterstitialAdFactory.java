/*
 * Factory that creates interstitial adapters from a context and adapter configuration.
 */
package com.unity3d.mediation.mediationadapter.ad.interstitial;

import com.unity3d.mediation.mediationadapter.ad.AdAdapterFactory;

public interface InterstitialAdFactory extends AdAdapterFactory<InterstitialAdAdapter> {}
