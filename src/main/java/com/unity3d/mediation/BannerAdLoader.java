/*
 * Builds per-network banner loaders for the waterfall. createLoader looks up the banner adapter
 * factory for a network and returns a lambda that calls loadBanner each time the waterfall runs it
 * with a callback and parameters. loadBanner copies the parameters, reads the current consent
 * statuses and creates a banner of the configured size. It then attaches a BannerAdapterCallback,
 * which is handed the load callback. The activity, size and listener are fixed at construction and
 * shared by every loader this factory returns.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.util.Size;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerAd;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerAdFactory;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;
import com.unity3d.mediation.waterfall.AdapterLoader;
import com.unity3d.mediation.waterfall.LoadResultCallback;
import com.unity3d.mediation.waterfall.LoaderFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates loaders that load banner ads through the adapter of a given ad network.
 */
public class BannerAdLoader implements LoaderFactory<BannerAd> {

    public final Activity activity;
    public final BannerAdViewSize bannerSize;
    public final RewardedAdapterBinding eventListener;

    public BannerAdLoader(Activity activity,
                          BannerAdViewSize bannerSize,
                          RewardedAdapterBinding eventListener) {
        this.activity = activity;
        this.bannerSize = bannerSize;
        this.eventListener = eventListener;
    }

    @Override
    public Class<BannerAdFactory> getAdapterClass() {
        return BannerAdFactory.class;
    }

    @Override
    public AdapterLoader<BannerAd> createLoader(AdNetwork adNetwork)
            throws IllegalArgumentException {
        // The factory is looked up once, when the loader is created, so every load through the
        // returned lambda reuses this adapter.
        BannerAdFactory adapter = MediationAdaptersManager.INSTANCE
                .getBannerAdapterForAdNetwork(adNetwork);
        return (callback, params) -> loadBanner(adapter, callback, params);
    }

    private void loadBanner(BannerAdFactory adapter,
                            LoadResultCallback loadCallback,
                            Map adapterParams) {
        // Create new copy of params.
        HashMap params = new HashMap<>(adapterParams);
        // Consent is read on each load rather than at construction, so privacy changes made
        // between loads reach the next ad request.
        Map<ConsentRegulation, ConsentStatus> consents = DataPrivacy.getConsentStatuses(activity);
        AdapterConfig adapterConfig = new AdapterConfig(params, consents);
        // The banner size comes from the configured BannerAdViewSize, converted to an Android Size
        // of the same width and height.
        BannerAd bannerAd = adapter.createBannerAd(activity,
                new Size(bannerSize.getWidth(), bannerSize.getHeight()),
                adapterConfig
        );
        // Nothing in this method calls loadCallback directly; the BannerAdapterCallback receives
        // it together with this loader and the new ad.
        bannerAd.setShowListener(new BannerAdapterCallback(this, loadCallback, bannerAd));
    }
}
