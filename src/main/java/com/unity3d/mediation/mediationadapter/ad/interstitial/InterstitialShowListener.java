package com.unity3d.mediation.mediationadapter.ad.interstitial;

import com.unity3d.mediation.mediationadapter.ad.AdDismissListener;
import com.unity3d.mediation.mediationadapter.ad.AdImpressionListener;
import com.unity3d.mediation.mediationadapter.ad.AdShowListener;

/**
 * Listener interface for the interstitial ad getting displayed.
 * The methods will be called by the network adapter to inform about the ad lifetime events
 */
public interface InterstitialShowListener extends AdShowListener, AdDismissListener, AdImpressionListener{}
