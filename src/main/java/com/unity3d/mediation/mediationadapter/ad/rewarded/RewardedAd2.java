package com.unity3d.mediation.mediationadapter.ad.rewarded;

import com.unity3d.mediation.mediationadapter.ad.AdAdapter;

public interface RewardedAd2 extends AdAdapter<RewardedLoadListener, RewardedShowListener> {
}
