package com.unity3d.mediation.mediationadapter.ad.rewarded;

import com.unity3d.mediation.mediationadapter.ad.AdDismissListener;
import com.unity3d.mediation.mediationadapter.ad.AdImpressionListener;
import com.unity3d.mediation.mediationadapter.ad.AdReadyListener;
import com.unity3d.mediation.mediationadapter.ad.AdShowListener;

/**
 * Listener interface for the ad getting displayed.
 * The methods will be called by the network adapter to inform about the ad lifetime events
 */
public interface RewardedShowListener extends AdShowListener, AdReadyListener, AdDismissListener, AdImpressionListener{}
