package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.errors.ShowErrorType;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialShowListener;
import com.unity3d.mediation.tracking.AdEventReporter;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.TrackingConfig;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;

import java.util.Date;
import java.util.UUID;

public class InterstitialAdEventForwarder implements InterstitialShowListener {

    public final InterstitialAd ad;
    public final IInterstitialAdShowListener listener;
    public final AdEventReporter adTracker;
    public final EventTracker showTracker;

    public final String adUnitId;
    public final AdNetwork adNetwork;
    public final String impressionId;
    public final ImpressionData.Builder impressionData;
    public final boolean trackImpression;
    public final TrackingConfig trackingContext;

    public final String placement;
    public final Enums.UsageType usageType;

    public final Activity activity;

    public InterstitialAdEventForwarder(InterstitialAd ad,
                                 IInterstitialAdShowListener listener,
                                 AdEventReporter adTracker,
                                 EventTracker showTracker,
                                 String adUnitId,
                                 AdNetwork adNetwork,
                                 String impressionId,
                                 ImpressionData.Builder impressionData,
                                 TrackingConfig trackingContext,
                                 boolean trackImpression,
                                 String placement,
                                 Enums.UsageType usageType,
                                 Activity activity,
                                 int flags) {
        this.ad = ad;
        this.listener = listener;
        this.adTracker = adTracker;
        this.showTracker = showTracker;
        this.adUnitId = adUnitId;
        this.adNetwork = adNetwork;
        this.impressionId = impressionId;
        this.impressionData = impressionData;
        this.trackImpression = trackImpression;
        this.trackingContext = trackingContext;
        this.placement = placement;
        this.usageType = usageType;
        this.activity = activity;
    }

    @Override
    public void onAdOpened() {
        activity.runOnUiThread(this::notifyShowed);
        adTracker.trackLineItemShown(adUnitId, adNetwork, trackingContext, impressionId, placement, usageType, 1);
    }

    @Override
    public void onAdShowFailed(ShowErrorType errorType, String message) {
        ad.adStateMachine.setState(AdState.UNLOADED);
        activity.runOnUiThread(() -> notifyShowFailed(errorType, message));
        showTracker.trackAdapterShowFailed(AdFormat.AD_UNIT_FORMAT_INTERSTITIAL, impressionId, trackingContext.getInstanceId(), adUnitId, adNetwork, usageType, errorType, message);
    }

    @Override
    public void onAdClicked() {
        activity.runOnUiThread(this::notifyClicked);
        adTracker.trackLineItemClicked(adUnitId, adNetwork, trackingContext, impressionId, placement, usageType, 1);
    }

    @Override
    public void onAdImpression() {
        if (trackImpression) {
            // give the published impression a fresh id and timestamp
            impressionData.impressionId = UUID.randomUUID().toString();
            impressionData.timestamp = String.valueOf(new Date().getTime());
            activity.runOnUiThread(this::publishImpression);
        }
        else {
            activity.runOnUiThread(this::publishNullImpression);
        }
        adTracker.trackLineItemImpression(adUnitId, adNetwork, trackingContext, impressionId, placement, usageType, 1);
    }

    @Override
    public void onAdClosed() {
        ad.adStateMachine.setState(AdState.UNLOADED);
        activity.runOnUiThread(this::notifyClosed);
        adTracker.trackLineItemCompleted(adUnitId, adNetwork, trackingContext, impressionId, placement, usageType, 1);
    }

    @Override
    public void onAdDismissed() {
        onAdClosed();
    }

    private void notifyShowed() {
        listener.onInterstitialShowed(ad);
    }

    private void notifyShowFailed(ShowErrorType errorType, String message) {
        listener.onInterstitialFailedShow(ad, ShowError.asShowError(errorType), message);
    }

    private void notifyClicked() {
        listener.onInterstitialClicked(ad);
    }

    private void notifyClosed() {
        listener.onInterstitialClosed(ad);
    }

    private void publishImpression() {
        ImpressionEventPublisher.publish(impressionId, impressionData.build());
    }

    private void publishNullImpression() {
        ImpressionEventPublisher.publish(impressionId, null);
    }
}
