/*
 * Relays interstitial show events from a network adapter to the app's IInterstitialAdShowListener
 * and to tracking. Each callback posts its listener call to the activity's UI thread, then records
 * an event with the ids fixed at construction. Show failures go to the event tracker; the other
 * events go to the reporter. Failure and close return the ad's state machine to UNLOADED before
 * the listener is notified. Dismiss follows the close path. For impressions, either stamped
 * impression data or null is published to ImpressionEventPublisher, depending on trackImpression.
 */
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
    public final AdEventReporter trackingReporter;
    public final EventTracker eventTracker;

    public final String lineItemId;
    public final AdNetwork adNetwork;
    public final String adUnitId;
    /**
     * Shared across impressions: each impression overwrites its id and timestamp before it is
     * built.
     */
    public final ImpressionData.Builder impressionData;
    /**
     * Chooses between publishing built impression data and publishing null for the ad unit.
     */
    public final boolean trackImpression;
    public final TrackingConfig trackingContext;

    public final String requestId;
    public final Enums.UsageType usageType;

    public final Activity activity;

    public InterstitialAdEventForwarder(InterstitialAd ad,
                                 IInterstitialAdShowListener listener,
                                 AdEventReporter trackingReporter,
                                 EventTracker eventTracker,
                                 String lineItemId,
                                 AdNetwork adNetwork,
                                 String adUnitId,
                                 ImpressionData.Builder impressionData,
                                 TrackingConfig trackingContext,
                                 boolean trackImpression,
                                 String requestId,
                                 Enums.UsageType usageType,
                                 Activity activity,
                                 int flags) {
        this.ad = ad;
        this.listener = listener;
        this.trackingReporter = trackingReporter;
        this.eventTracker = eventTracker;
        this.lineItemId = lineItemId;
        this.adNetwork = adNetwork;
        this.adUnitId = adUnitId;
        this.impressionData = impressionData;
        this.trackImpression = trackImpression;
        this.trackingContext = trackingContext;
        this.requestId = requestId;
        this.usageType = usageType;
        this.activity = activity;
    }

    @Override
    public void onAdOpened() {
        // The listener call is posted to the UI thread while tracking runs on the calling thread,
        // so tracking can happen before the listener is called.
        activity.runOnUiThread(this::notifyShowed);
        trackingReporter.trackLineItemShown(lineItemId, adNetwork, trackingContext, adUnitId, requestId, usageType, 1);
    }

    @Override
    public void onAdShowFailed(ShowErrorType errorType, String message) {
        // The state is reset synchronously, so the ad is already UNLOADED when the posted listener
        // call runs.
        ad.adStateMachine.setState(AdState.UNLOADED);
        activity.runOnUiThread(() -> notifyShowFailed(errorType, message));
        // Show failures are recorded through the event tracker with the interstitial format and
        // the adapter's error type and message, not through the line-item reporter.
        eventTracker.trackAdapterShowFailed(AdFormat.AD_UNIT_FORMAT_INTERSTITIAL, adUnitId, trackingContext.getInstanceId(), lineItemId, adNetwork, usageType, errorType, message);
    }

    @Override
    public void onAdClicked() {
        activity.runOnUiThread(this::notifyClicked);
        trackingReporter.trackLineItemClicked(lineItemId, adNetwork, trackingContext, adUnitId, requestId, usageType, 1);
    }

    @Override
    public void onAdImpression() {
        if (trackImpression) {
            // give the published impression a fresh id and timestamp
            impressionData.impressionId = UUID.randomUUID().toString();
            // The timestamp is milliseconds since the epoch, written as a decimal string.
            impressionData.timestamp = String.valueOf(new Date().getTime());
            // The builder is read later on the UI thread, so it picks up the id and timestamp set
            // just above.
            activity.runOnUiThread(this::publishImpression);
        }
        else {
            // When impression tracking is off, a publish still happens for the ad unit, with null
            // in place of impression data.
            activity.runOnUiThread(this::publishNullImpression);
        }
        trackingReporter.trackLineItemImpression(lineItemId, adNetwork, trackingContext, adUnitId, requestId, usageType, 1);
    }

    @Override
    public void onAdClosed() {
        // Same reset as on failure, before the close callback and completion tracking.
        ad.adStateMachine.setState(AdState.UNLOADED);
        activity.runOnUiThread(this::notifyClosed);
        trackingReporter.trackLineItemCompleted(lineItemId, adNetwork, trackingContext, adUnitId, requestId, usageType, 1);
    }

    @Override
    public void onAdDismissed() {
        // A dismissed ad goes through the same state reset, listener call and completion tracking
        // as a close.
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
        // Impression data is built at publish time from the builder's current fields.
        ImpressionEventPublisher.publish(adUnitId, impressionData.build());
    }

    private void publishNullImpression() {
        ImpressionEventPublisher.publish(adUnitId, null);
    }
}
