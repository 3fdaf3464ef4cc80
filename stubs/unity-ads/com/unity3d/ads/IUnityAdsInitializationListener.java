// Stand-in for com.unity3d.ads.IUnityAdsInitializationListener of the Unity Ads SDK (the maker's product, not fetched).
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
