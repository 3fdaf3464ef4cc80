/*
 * Public interstitial ad unit. Loading is deferred until the SDK reports initialization: load()
 * registers an SdkInitializationListener that wraps the app's listener in an
 * InterstitialLoadCallback. show() passes AdUnit's showAd a show callback and an event forwarder.
 * The forwarder is built from the loaded ad's id, network, request id, usage type and tracking
 * info as read at the moment of the call.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.adunit.InterstitialLoadCallback;
import com.unity3d.mediation.adunit.InterstitialShowCallback;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialShowListener;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfall.LoaderFactory;

public class InterstitialAd extends AdUnit<InterstitialLoadListener, InterstitialShowListener, InterstitialAdAdapter> {

    public InterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId, AdFormat.AD_UNIT_FORMAT_INTERSTITIAL);
    }

    @Override
    public LoaderFactory<InterstitialAdAdapter> createLoader() {
        // Each loader factory is bound to this unit's activity.
        return new InterstitialAdapterFactory(activity);
    }

    /**
     * Loads the ad now if the SDK is initialized, otherwise once it is.
     */
    public void load(IInterstitialAdLoadListener listener) {
        // A listener is added on every call, so calling load twice queues two load attempts.
        initializationManager.addInitializationListener(new SdkInitializationListener(this, new InterstitialLoadCallback(listener, this)));
    }

    public void show(IInterstitialAdShowListener listener) {
        // The atomics are read here, so the forwarder reports on the ad that was loaded when
        // show() was called, even if it is replaced later.
        showAd(new InterstitialShowCallback(listener, this), new InterstitialAdEventForwarder(this, listener, trackingReporter, tracker,
            loadedAdId.get(), currentNetwork.get(), adUnitId, impressionData, trackingInfo.get(), impressionReportingEnabled,
            requestId.get(), usageType.get(), activity, 0));
    }
}
