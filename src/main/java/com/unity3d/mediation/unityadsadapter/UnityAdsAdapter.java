package com.unity3d.mediation.unityadsadapter;

import android.content.Context;

import com.unity3d.ads.UnityAds;
import com.unity3d.mediation.mediationadapter.Adapter;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.AdapterLoadListener;
import com.unity3d.mediation.mediationadapter.AdapterLoader;
import com.unity3d.mediation.mediationadapter.InitListener;
import com.unity3d.mediation.mediationadapter.InitParams;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerAdFactory;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdFactory;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdFactory;
import com.unity3d.mediation.mediationadapter.errors.InitErrorType;
import com.unity3d.mediation.unityadsadapter.sdk.UnityAdsApi;
import com.unity3d.mediation.unityadsadapter.sdk.UnityAdsApiImpl;

/**
 * The adapter of AdNetwork.UNITY: initializes Unity Ads and creates its ads.
 */
public class UnityAdsAdapter extends Adapter implements AdapterLoader {
    /* Adapter initialization parameter: the Unity Ads game id. */
    public static final String GAME_ID = "gameId";
    /* Adapter initialization parameter: "true" to initialize Unity Ads in test mode. */
    public static final String TEST_MODE = "testMode";
    /* Line item parameter: the Unity Ads placement id. */
    public static final String PLACEMENT_ID = "placementId";

    private final UnityAdsApi api = UnityAdsApiImpl.instance;

    @Override
    public AdapterLoader getLoader() {
        return this;
    }

    @Override
    public InterstitialAdFactory getInterstitialFactory() {
        return (context, config) -> new UnityAdsInterstitialAd(api, placementId(context, config));
    }

    @Override
    public RewardedAdFactory getRewardedFactory() {
        return (context, config) -> new UnityAdsRewardedAd(api, placementId(context, config));
    }

    @Override
    public BannerAdFactory getBannerFactory() {
        return (context, size, config) -> new UnityAdsBannerAd(api.createBanner(context, placementId(context, config), size));
    }

    @Override
    public String getSdkVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "1.0.0";
    }

    /**
     * Unity Ads gives no header bidding token.
     */
    @Override
    public void initialize(Context applicationContext, InitParams initParams, InitListener initListener) {
        initListener.onInitializationFailed(InitErrorType.NO_TOKEN, "Unity Ads does not provide a header bidding token.");
    }

    /**
     * Initializes Unity Ads with the game id and the consents of the config.
     */
    @Override
    public void loadAd(Context applicationContext, AdapterLoadListener adapterLoadListener, AdapterConfig adapterConfig) {
        api.buildMetaData(applicationContext, adapterConfig);
        api.initialize(applicationContext, adapterConfig.getParameter(GAME_ID),
                Boolean.parseBoolean(adapterConfig.getParameter(TEST_MODE)),
                api.isCoppaEnabled(adapterConfig), adapterLoadListener);
    }

    /* Hands the current consents to Unity Ads and reads the placement id of the line item. */
    private String placementId(Context context, AdapterConfig config) {
        api.buildMetaData(context, config);
        return config.getParameter(PLACEMENT_ID);
    }
}
