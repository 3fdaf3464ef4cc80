// Stand-in for com.unity3d.ads.UnityAdsShowOptions of the Unity Ads SDK (the maker's product, not fetched):
// the project sets no show option.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
