package com.unity3d.mediation.unityadsadapter.sdk;

import android.view.View;

import com.unity3d.mediation.mediationadapter.ad.banner.BannerListener;

public interface BannerAd {
  /**
   * Load the ad and notify {@link BannerListener} on state changes
   *
   * @param bannerListener listener to be notified on banner ad states
   */
  void load(BannerListener bannerListener);

  /**
   * Retrieve the Banner View to display to the user
   *
   * @return Banner View which {@link BannerAd#load(BannerListener)} was
   * called to retrieve
   */
  View getView();

  /**
   * Destroy the banner
   */
  void destroy();
}
