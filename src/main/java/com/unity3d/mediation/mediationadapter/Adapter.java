/*
 * Base for ad network adapters: subclasses must report SDK and adapter versions and may override
 * the loader and factory getters.
 */
package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.mediationadapter.ad.banner.BannerAdFactory;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdFactory;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdFactory;

public abstract class Adapter {

  /**
   * Each default returns null, so callers must null-check the result.
   */
  public AdapterLoader getLoader() {
    return null;
  }

  public InterstitialAdFactory getInterstitialFactory() {
    return null;
  }

  public RewardedAdFactory getRewardedFactory() {
    return null;
  }

  public BannerAdFactory getBannerFactory() {
    return null;
  }

  public abstract String getSdkVersion();
  public abstract String getAdapterVersion();
}
