// Stand-in for com.unity3d.ads.UnityAdsLoadOptions of the Unity Ads SDK (the maker's product, not fetched):
// the project sets no load option.
package com.unity3d.ads;

public class UnityAdsLoadOptions {
}
