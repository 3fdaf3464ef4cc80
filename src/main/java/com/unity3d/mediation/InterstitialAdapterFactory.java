package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.loader.AdLoadCallback;
import com.unity3d.mediation.loader.AdLoader;
import com.unity3d.mediation.loader.AdapterFactory;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.ads.interstitial.InterstitialAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdFactory;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates adapters for interstitial ads.
 */
public class InterstitialAdapterFactory
        implements AdapterFactory<InterstitialAdAdapter> {
    public InterstitialAdapterFactory(Activity activity) {
        this.activity = activity;
    }

    public final Activity activity;

    @Override
    public Class<InterstitialAdFactory> getAdapterClass() {
        return InterstitialAdFactory.class;
    }

    @Override
    public AdLoader<InterstitialAdAdapter> createLoader(
            AdNetwork network)
            throws IllegalArgumentException {
        InterstitialAdFactory factory;
        factory = MediationAdaptersManager.INSTANCE.getInterstitialAdAdapterForAdNetwork(network);
        return (callback, placementContent) -> {
            loadInterstitial(
                    factory,
                    callback,
                    placementContent);
        };
    }

    private void loadInterstitial(
            InterstitialAdFactory interstitialFactory,
            AdLoadCallback callback,
            Map placementContent) {
        HashMap<String, String> configData = new HashMap<>(placementContent);
        Map<ConsentRegulation, ConsentStatus> privacy = DataPrivacy.getConsentStatuses(activity);
        AdapterConfig adapterConfig = new AdapterConfig(configData, privacy);
        InterstitialAdAdapter interstitialAd = interstitialFactory.createInterstitialAd(
                activity,
                adapterConfig);
        InterstitialAdapterLoadListener loadListener =
                new InterstitialAdapterLoadListener(
                this,
                callback,
                        interstitialAd);
        interstitialAd.load(loadListener);
    }
}
