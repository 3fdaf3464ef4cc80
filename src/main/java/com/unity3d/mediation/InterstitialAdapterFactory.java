/*
 * Produces waterfall loaders for interstitial ads on a given ad network. createLoader looks up the
 * network's interstitial factory once. Each call of the returned loader builds a new adapter from
 * the placement settings and the current consent statuses, then starts its load. The outcome
 * reaches the waterfall through an InterstitialAdapterLoadListener that wraps the caller's
 * callback.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdFactory;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;
import com.unity3d.mediation.waterfall.AdapterLoader;
import com.unity3d.mediation.waterfall.LoadResultCallback;
import com.unity3d.mediation.waterfall.LoaderFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates adapters for interstitial ads.
 */
public class InterstitialAdapterFactory
        implements LoaderFactory<InterstitialAdAdapter> {
    public InterstitialAdapterFactory(Activity activity) {
        this.activity = activity;
    }

    public final Activity activity;

    @Override
    public Class<InterstitialAdFactory> getAdapterClass() {
        return InterstitialAdFactory.class;
    }

    @Override
    public AdapterLoader<InterstitialAdAdapter> createLoader(
            AdNetwork network)
            throws IllegalArgumentException {
        // The factory is looked up when the loader is created, not on each load, so every load
        // through this loader uses the same factory and lookup errors surface from createLoader.
        InterstitialAdFactory factory;
        factory = MediationAdaptersManager.INSTANCE.getInterstitialAdAdapterForAdNetwork(network);
        // Each invocation creates a separate adapter instance, so repeated loads do not share
        // adapter state.
        return (callback, placementContent) -> {
            loadInterstitial(
                    factory,
                    callback,
                    placementContent);
        };
    }

    private void loadInterstitial(
            InterstitialAdFactory interstitialFactory,
            LoadResultCallback callback,
            Map placementContent) {
        // Copies the placement map so the adapter config does not share the caller's map.
        HashMap<String, String> configData = new HashMap<>(placementContent);
        // Consent is read on every load, so a change between loads reaches the next adapter.
        Map<ConsentRegulation, ConsentStatus> privacy = DataPrivacy.getConsentStatuses(activity);
        AdapterConfig adapterConfig = new AdapterConfig(configData, privacy);
        InterstitialAdAdapter interstitialAd = interstitialFactory.create(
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
