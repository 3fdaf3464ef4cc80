/*
 * Adapts one Unity Ads placement to the mediation AdAdapter. load asks UnityAdsApi for the
 * placement and reports to the load listener either success or an error and message translated by
 * ErrorMapper. show plays the placement in the given activity and turns each Unity Ads show
 * callback into mediation show events. The placement id is fixed per instance and is used by both
 * calls. Subclasses fix the listener types and may override onShowComplete, which here only
 * reports the close.
 */
package com.unity3d.mediation.unityadsadapter;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.ad.AdAdapter;
import com.unity3d.mediation.mediationadapter.ad.AdImpressionListener;
import com.unity3d.mediation.mediationadapter.ad.AdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.AdShowListener;
import com.unity3d.mediation.unityadsadapter.sdk.ErrorMapper;
import com.unity3d.mediation.unityadsadapter.sdk.UnityAdsApi;

/**
 * A Unity Ads interstitial or rewarded placement: Unity Ads load and show events go to the mediation listeners.
 */
abstract class UnityAdsFullscreenAd<L extends AdLoadListener, S extends AdShowListener & AdImpressionListener>
        implements AdAdapter<L, S> {
    private final UnityAdsApi api;
    private final String placementId;

    UnityAdsFullscreenAd(UnityAdsApi api, String placementId) {
        this.api = api;
        this.placementId = placementId;
    }

    @Override
    public void load(L listener) {
        api.load(placementId, new UnityAdsLoadOptions(), new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                listener.onAdLoaded();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // The load failure message includes this instance's placement id, but the show
                // failure message below is built from only the error and message.
                listener.onAdLoadFailed(ErrorMapper.toLoadError(error), ErrorMapper.loadErrorMessage(error, message, placementId));
            }
        });
    }

    @Override
    public void show(Activity activity, S listener) {
        api.show(activity, placementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                listener.onAdShowFailed(ErrorMapper.toShowError(error), ErrorMapper.showErrorMessage(error, message));
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                // Show start reports both the open and the impression, in that order, so an
                // impression is counted as soon as the ad starts.
                listener.onAdOpened();
                listener.onAdImpression();
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                listener.onAdClicked();
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                onShowComplete(listener, state);
            }
        });
    }

    /**
     * This default ignores the completion state and only reports the close; an override in a
     * subclass receives the state and the listener.
     */
    void onShowComplete(S listener, UnityAds.UnityAdsShowCompletionState state) {
        listener.onAdClosed();
    }

    @Override
    public String getNetworkName() {
        return AdNetwork.UNITY.name();
    }
}
