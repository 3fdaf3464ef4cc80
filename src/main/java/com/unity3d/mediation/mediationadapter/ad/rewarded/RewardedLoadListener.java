/*
 * Subtype of AdLoadListener that adds no methods, giving rewarded loads their own type.
 */
package com.unity3d.mediation.mediationadapter.ad.rewarded;

import com.unity3d.mediation.mediationadapter.ad.AdLoadListener;

public interface RewardedLoadListener extends AdLoadListener {}
