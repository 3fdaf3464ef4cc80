package com.unity3d.mediation.mediationadapter.ad.rewarded;

public interface RewardedAdInfo {

  /**
   * Returns the ad network name this ad belongs to
   * @return Ad Network name
   */
  String getNetworkName();

  /**
   * Returns the ad network version this ad belongs to
   * @return Ad Network version
   */
  String getNetworkVersion();
}
