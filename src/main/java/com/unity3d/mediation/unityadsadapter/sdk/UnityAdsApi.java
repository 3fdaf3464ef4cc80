package com.unity3d.mediation.unityadsadapter.sdk;

import android.content.Context;
import android.util.Size;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.AdapterLoadListener;

/**
 * Wrapper of the Unity Ads SDK APIs.
 *
 */
public interface UnityAdsApi {
    /**
     * Initialize the Unity Ads SDK.
     *
     * @param activity      Android Activity instance.
     * @param gameID        Unity Ads game ID.
     * @param testModeEnabled True if Unity Ads should use test mode, false otherwise.
     * @param requiresUserConsent true if Unity Ads should require user consent, false otherwise.
     * @param callback      listener notified when initialization completes or fails
     */
    void initialize(Context activity, String gameID, boolean testModeEnabled, boolean requiresUserConsent, AdapterLoadListener callback);

    /* Returns true if UnityAds is initialized, false otherwise.
     */
    boolean isInitialized();

    /**
     * Load an ad for the specified placementId
     *
     * @param placementId Unity Ads placement ID
     * @param options Load options
     * @param loadListener loadListener to notify on the ad load result
     */
    void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener loadListener);

    /**
     *  Show an ad for the specified placementId
     *
     * @param context Activity
     * @param placementId Unity Ads placement ID
     * @param options Show options
     * @param showListener listener to notify on show events
     */
    void show(Context context, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener showListener);

    /**
     * Builds and commits the MetaData (gdpr/ccpa) for the Unity Ads SDK.
     *
     * @return MetaData for gdpr/ccpa
     */
    MetaData buildMetaData(Context context, AdapterConfig config);

    /**
     * Create the banner view for the specified placementId at the given size
     *
     * @param context Activity
     * @param placementId Unity Ads placement ID
     * @param size Size of the desired banner
     * @return Banner View
     */
    BannerAd createBanner(Context context, String placementId, Size size);

  /**
   * Determines if COPPA is enabled based off the input AdapterConfig.
   *
   * @param config AdapterConfig to check if coppa has been turned on. Null can not be provided
   * @return True if COPPA has been turned on, False otherwise.
   */
    boolean isCoppaEnabled(AdapterConfig config);
}
