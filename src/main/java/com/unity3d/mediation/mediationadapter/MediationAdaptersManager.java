/*
 * Singleton enum whose constructor registers a UnityAdsAdapter under AdNetwork.UNITY, the only
 * entry, in an EnumMap keyed by network. Each loader or factory getter goes through get. That
 * method throws IllegalArgumentException both when the network has no adapter and when the adapter
 * returns null for the part asked for. getInfoForAdNetwork instead returns null for an
 * unregistered network.
 */
package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.mediationadapter.ad.banner.BannerAdFactory;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdFactory;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdFactory;
import com.unity3d.mediation.unityadsadapter.UnityAdsAdapter;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The registered {@link Adapter} of each ad network, and the loader and ad factories it gives.
 */
public enum MediationAdaptersManager {
  INSTANCE;

  /**
   * Filled in the constructor; no shown method adds or removes entries afterwards.
   */
  private final Map<AdNetwork, Adapter> adapters = new EnumMap<>(AdNetwork.class);

  MediationAdaptersManager() {
    adapters.put(AdNetwork.UNITY, new UnityAdsAdapter());
  }

  public AdapterLoader getInitializationAdapterForAdNetwork(AdNetwork adNetwork) {
    return get(adNetwork, Adapter::getLoader, "adapter loader");
  }

  public InterstitialAdFactory getInterstitialAdAdapterForAdNetwork(AdNetwork adNetwork) {
    return get(adNetwork, Adapter::getInterstitialFactory, "interstitial ad factory");
  }

  public RewardedAdFactory getRewardedAdAdapterForAdNetwork(AdNetwork adNetwork) {
    return get(adNetwork, Adapter::getRewardedFactory, "rewarded ad factory");
  }

  public BannerAdFactory getBannerAdapterForAdNetwork(AdNetwork adNetwork) {
    return get(adNetwork, Adapter::getBannerFactory, "banner ad factory");
  }

  /**
   * @return the versions of the adapter registered for the ad network, null when there is none
   */
  public AdapterSummary getInfoForAdNetwork(AdNetwork adNetwork) {
    Adapter adapter = adapters.get(adNetwork);
    // Versions are read from the adapter on every call and wrapped in a new AdapterSummary.
    return adapter == null ? null
        : new AdapterSummary(adNetwork, adapter.getAdapterVersion(), adapter.getSdkVersion());
  }

  /**
   * Example: getBannerAdapterForAdNetwork for a network missing from the map leaves result null,
   * which throws "No banner ad factory registered for ad network" followed by the network.
   */
  private <T> T get(AdNetwork adNetwork, Function<Adapter, T> part, String name) {
    Adapter adapter = adapters.get(adNetwork);
    T result = adapter == null ? null : part.apply(adapter);
    if (result == null) {
      throw new IllegalArgumentException("No " + name + " registered for ad network " + adNetwork);
    }
    return result;
  }
}
