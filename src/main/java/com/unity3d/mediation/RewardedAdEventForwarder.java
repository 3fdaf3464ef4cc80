/*
 * Relays rewarded show events from a network adapter to the app's IRewardedAdShowListener and to
 * tracking, in the same way as the interstitial forwarder, with a reward path added. onAdReady
 * records the reward with the reporter and the event tracker. When the show options carry S2S
 * redeem data and an S2S host is configured, it builds a redeem event and hands it to the S2S
 * service's retrier. It then posts an IReward to the listener on the UI thread. Failure and close
 * reset the ad to UNLOADED, and dismiss follows the close path.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.errors.ShowErrorType;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdInfo;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedShowListener;
import com.unity3d.mediation.retry.RequestRetrier;
import com.unity3d.mediation.retry.RetryConfig;
import com.unity3d.mediation.s2s.S2SCallbackLogger;
import com.unity3d.mediation.s2s.S2SComponent;
import com.unity3d.mediation.s2s.S2SService;
import com.unity3d.mediation.s2s.SendEventFunction;
import com.unity3d.mediation.s2s.v1.proto.Platform;
import com.unity3d.mediation.s2s.v1.proto.S2SAction;
import com.unity3d.mediation.s2s.v1.proto.S2SAdNetwork;
import com.unity3d.mediation.s2s.v1.proto.S2SEvents;
import com.unity3d.mediation.tracking.AdEventReporter;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.TrackingConfig;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;

import java.util.Date;
import java.util.UUID;

/**
 * Forwards events from an adapter show to the public rewarded show listener and to tracking.
 */
public class RewardedAdEventForwarder implements RewardedShowListener {

    public final RewardedAd ad;
    /**
     * May be null; only its S2S redeem data is read, and only in onAdReady.
     */
    public final RewardedAdShowOptions showOptions;
    public final IRewardedAdShowListener listener;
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
    public final boolean trackImpression;
    public final TrackingConfig trackingContext;

    public final String requestId;
    public final Enums.UsageType usageType;

    public final Activity activity;
    /**
     * onAdReady casts this to S2SService when redeem data is present, so it must be that type
     * whenever show options carry redeem data.
     */
    public final S2SComponent s2sProvider;

    public RewardedAdEventForwarder(RewardedAd ad,
                             RewardedAdShowOptions showOptions,
                             IRewardedAdShowListener listener,
                             AdEventReporter trackingReporter,
                             EventTracker eventTracker,
                             S2SComponent s2sProvider,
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
        this.showOptions = showOptions;
        this.listener = listener;
        this.trackingReporter = trackingReporter;
        this.eventTracker = eventTracker;
        this.lineItemId = lineItemId;
        this.adNetwork = adNetwork;
        this.adUnitId = adUnitId;
        this.impressionData = impressionData;
        this.trackImpression = trackImpression;
        this.trackingContext = trackingContext;
        this.s2sProvider = s2sProvider;
        this.requestId = requestId;
        this.usageType = usageType;
        this.activity = activity;
    }

    @Override
    public void onAdReady(RewardedAdInfo info) {
        
        // The reward is tracked before any S2S work or listener call, so it is recorded even if
        // the S2S steps below throw.
        trackingReporter.trackLineItemRewarded(lineItemId, adNetwork, trackingContext, adUnitId, requestId, usageType, 1);
        // The reward event carries the network name and version taken from the adapter's
        // RewardedAdInfo.
        eventTracker.trackUserRewarded(adUnitId, trackingContext.getInstanceId(), adNetwork, info.getNetworkName(), info.getNetworkVersion());

        // Server-side redeem runs only when both the show options and their redeem data are
        // present; otherwise only the local reward is delivered.
        if (showOptions != null && showOptions.getS2SRedeemData() != null)
        {
            RewardedAdShowOptions.S2SRedeemData s2SRedeemData = showOptions.getS2SRedeemData();
            String waterfallId = trackingContext.getWaterfallId();
            String instanceId = trackingContext.getInstanceId();
            // The provider and its host manager are cast to concrete types, so other
            // implementations throw ClassCastException here.
            S2SService s2sService = (S2SService) s2sProvider;
            String s2sUrl = ((HostnameRegistry) s2sService.serviceHostUrlManager).hostnames.get(ServiceGroup.ServiceCategory.S2S);
            // the redeem event is only sent when an S2S endpoint is configured
            if (!(s2sUrl == null ? "" : s2sUrl).isEmpty()) {
                String baseUrl = ((HostnameRegistry) s2sService.serviceHostUrlManager).hostnames.get(ServiceGroup.ServiceCategory.S2S);
                // The events path /api/v1/events is appended to the S2S host looked up above.
                String eventsUrl = (baseUrl != null ? baseUrl : "") + "/api/v1/events";
                // The user id and custom data come from the app's redeem data, and the app id from
                // the game info service.
                S2SEvents.S2SEvent.Builder eventBuilder = S2SEvents.S2SEvent.newBuilder()
                        .setAction(S2SAction.S2S_ACTION_REDEEM_CALLBACKS)
                        .setUserId(s2SRedeemData.getUserId())
                        .setCustomizedData(s2SRedeemData.getCustomData())
                        .setAppId(s2sService.gameInfoService.getGameId())
                        .setAdUnitId(adUnitId);
                S2SEvents.S2SEvent.LoggingData.Builder loggingBuilder = S2SEvents.S2SEvent.LoggingData.newBuilder();
                S2SAdNetwork s2sAdNetwork;
                // A null network maps to null here, and the builder below replaces that with
                // UNKNOWN.
                if (adNetwork == null) {
                    s2sAdNetwork = null;
                } else {
                    switch (adNetwork) {
                        case ADCOLONY:
                            s2sAdNetwork = S2SAdNetwork.ADCOLONY;
                            break;
                        case ADMOB:
                            s2sAdNetwork = S2SAdNetwork.ADMOB;
                            break;
                        case APPLOVIN:
                            s2sAdNetwork = S2SAdNetwork.APPLOVIN;
                            break;
                        case FACEBOOK:
                            s2sAdNetwork = S2SAdNetwork.FACEBOOK;
                            break;
                        case IRONSOURCE:
                            s2sAdNetwork = S2SAdNetwork.IRONSOURCE;
                            break;
                        case MOPUB:
                            s2sAdNetwork = S2SAdNetwork.MOPUB;
                            break;
                        case UNITY:
                            s2sAdNetwork = S2SAdNetwork.UNITY;
                            break;
                        case VUNGLE:
                            s2sAdNetwork = S2SAdNetwork.VUNGLE;
                            break;
                        case MINTEGRAL:
                            s2sAdNetwork = S2SAdNetwork.MINTEGRAL;
                            break;
                        case SNAPCHAT:
                            s2sAdNetwork = S2SAdNetwork.SNAPCHAT;
                            break;
                        // Any network without a matching case is sent as UNKNOWN.
                        default:
                            s2sAdNetwork = S2SAdNetwork.UNKNOWN;
                            break;
                    }
                }
                // Logging data ties the redeem event to this waterfall, session, instance and line
                // item.
                S2SEvents.S2SEvent event = eventBuilder.setLoggingData(loggingBuilder
                        .setAdNetwork(s2sAdNetwork == null ? S2SAdNetwork.UNKNOWN : s2sAdNetwork)
                        .setWaterfallId(waterfallId)
                        .setSessionId(s2sService.sessionManager.context.sessionId)
                        .setInstanceId(instanceId)
                        .setLineItemId(lineItemId)
                        .setPlatform(Platform.PLATFORM_ANDROID)
                        .build())
                        .build();
                // The send goes through the service's retry manager, cast to RequestRetrier and
                // labelled with the action name; the callback logger receives the outcome.
                RetryConfig requestRetrier = s2sService.retryManager;
                SendEventFunction sendEvent = new SendEventFunction(s2sService, event, eventsUrl);
                S2SCallbackLogger callbackLogger = new S2SCallbackLogger();
                ((RequestRetrier) requestRetrier).execute(sendEvent, "S2S_ACTION_REDEEM_CALLBACKS", callbackLogger,
                        RetryConfig.FiringBehavior.ON_COMPLETION);
            }
        }
        // The reward reports the adapter's network name as its type and the network version as its
        // amount.
        IReward reward = new IReward() {
            @Override
            public String getType() {
                return info.getNetworkName();
            }

            @Override
            public String getAmount() {
                return info.getNetworkVersion();
            }
        };
        // The listener hears of the reward on the UI thread, after tracking and the S2S hand-off
        // have run on the calling thread.
        activity.runOnUiThread(() -> notifyRewarded(reward));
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
        // Show failures are recorded through the event tracker with the rewarded format, not
        // through the line-item reporter.
        eventTracker.trackAdapterShowFailed(AdFormat.AD_UNIT_FORMAT_REWARDED, adUnitId, trackingContext.getInstanceId(), lineItemId, adNetwork, usageType, errorType, message);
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
        listener.onRewardedShowed(ad);
    }

    private void notifyShowFailed(ShowErrorType errorType, String message) {
        listener.onRewardedFailedShow(ad, ShowError.asShowError(errorType), message);
    }

    private void notifyRewarded(IReward reward) {
        listener.onUserRewarded(ad, reward);
    }

    private void notifyClicked() {
        listener.onRewardedClicked(ad);
    }

    private void notifyClosed() {
        listener.onRewardedClosed(ad);
    }

    private void publishImpression() {
        ImpressionEventPublisher.publish(adUnitId, impressionData.build());
    }

    private void publishNullImpression() {
        ImpressionEventPublisher.publish(adUnitId, null);
    }
}
