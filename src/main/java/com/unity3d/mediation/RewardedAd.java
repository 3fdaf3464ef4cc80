/*
 * Public rewarded ad unit. It follows the same path as the interstitial: load() waits for SDK
 * initialization through an SdkInitializationListener, and show() goes through AdUnit's showAd.
 * Its event forwarder also takes the show options and the SDK's S2S service. Those let a reward be
 * redeemed server-side with the options' data, next to the loaded ad's id, network and tracking
 * info as read when show() is called.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.adunit.RewardedLoadCallback;
import com.unity3d.mediation.adunit.RewardedShowCallback;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedLoadListener;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedShowListener;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfall.LoaderFactory;

public class RewardedAd extends AdUnit<RewardedLoadListener, RewardedShowListener, RewardedAdAdapter> {

    public RewardedAd(Activity activity, String adUnitId) {
        super(activity, adUnitId, AdFormat.AD_UNIT_FORMAT_REWARDED);
    }

    @Override
    public LoaderFactory<RewardedAdAdapter> createLoader() {
        // Rewarded loaders come from an AdapterLoaderFactory bound to this unit's activity.
        return new AdapterLoaderFactory(activity);
    }

    /**
     * Loads the ad now if the SDK is initialized, otherwise once it is.
     */
    public void load(IRewardedAdLoadListener listener) {
        // Each call queues its own load attempt, to run once initialization is reported.
        initializationManager.addInitializationListener(new SdkInitializationListener(this, new RewardedLoadCallback(listener, this)));
    }

    /**
     * Shows the ad; showOptions (may be null) carries the S2S redeem data.
     */
    public void show(IRewardedAdShowListener listener, RewardedAdShowOptions showOptions) {
        // The S2S service is fetched from the SDK instance at show time, and the ad state is
        // snapshotted at the same moment.
        showAd(new RewardedShowCallback(listener, this), new RewardedAdEventForwarder(this, showOptions, listener, trackingReporter, tracker,
            MediationSdkImpl.instance.getS2SService(), loadedAdId.get(), currentNetwork.get(), adUnitId, impressionData,
            trackingInfo.get(), impressionReportingEnabled, requestId.get(), usageType.get(), activity, 0));
    }
}
