// Stand-in for com.unity3d.ads.IUnityAdsLoadListener of the Unity Ads SDK (the maker's product, not fetched).
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
