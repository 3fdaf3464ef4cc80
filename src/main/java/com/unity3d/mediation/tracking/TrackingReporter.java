/*
 * Turns mediation lifecycle callbacks into protobuf tracking events and sends them asynchronously
 * to the tracking host. Each AdEventReporter override picks an action constant and hands off to
 * one of four builders (ad unit, initialization, line item, waterfall). Each builder fills the
 * shared identity fields from the game info, device provider and SDK settings, then passes a send
 * lambda to the request retrier. The retrier invokes that lambda, which serializes the builder and
 * calls the HTTP sender. The callback given alongside it logs each outcome, reports exceptions and
 * non-2xx responses to the event tracker, and closes the response.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.HostnameRegistry;
import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.adunit.Helpers;
import com.unity3d.mediation.device.DeviceProvider;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.instantiationservice.SdkSettings;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.retry.RequestRetrier;
import com.unity3d.mediation.retry.RetryConfig;
import com.unity3d.mediation.tracking.v2.proto.AdUnitAction;
import com.unity3d.mediation.tracking.v2.proto.InitializationAction;
import com.unity3d.mediation.tracking.v2.proto.LineItemAction;
import com.unity3d.mediation.tracking.v2.proto.Platform;
import com.unity3d.mediation.tracking.v2.proto.UsageType;
import com.unity3d.mediation.tracking.v2.proto.WaterfallAction;
import com.unity3d.mediation.tracking.v2.proto.TrackingEvents;

import java.util.UUID;

import kotlin.Unit;

import okhttp3.Response;

/**
 * The three casts in this class (config to HostnameRegistry, requestSender to HttpSender,
 * requestQueue to RequestRetrier) mean the injected objects must be those concrete types, or a
 * ClassCastException is thrown the first time the cast runs.
 */
public class TrackingReporter implements AdEventReporter {

    /**
     * Read only in getTrackingUrl, where it is cast to HostnameRegistry to reach its hostnames
     * map.
     */
    public final ServiceGroup config;
    /**
     * Its context.sessionId is sent as the instantiation id on all four event types.
     */
    public final SdkSettings appInfo;
    /**
     * Supplies the SDK version stamped on every event.
     */
    public final DeviceProvider sessionInfo;
    /**
     * Source of game id, app version and installation id; these are queried afresh on each track
     * call, so a change between calls shows up in later events.
     */
    public final GameInfo idProvider;
    /**
     * Cast to HttpSender inside the four send helpers, which call sendAsync with the serialized
     * bytes.
     */
    public final HttpCallbacks requestSender;
    /**
     * Receives HTTP failures through the two static report helpers.
     */
    public final EventTracker eventLogger;
    /**
     * Cast to RequestRetrier; every track*Event method routes its send through execute on it.
     */
    public final RetryConfig requestQueue;

    /**
     * The parameter order differs from the field declaration order (requestSender and eventLogger
     * come before sessionInfo and idProvider), so callers must match this signature, not the field
     * list.
     */
    public TrackingReporter(
            ServiceGroup config,
            SdkSettings appInfo,
            HttpCallbacks requestSender,
            EventTracker eventLogger,
            DeviceProvider sessionInfo,
            GameInfo idProvider,
            RetryConfig requestQueue) {
        this.config = config;
        this.appInfo = appInfo;
        this.requestSender = requestSender;
        this.eventLogger = eventLogger;
        this.sessionInfo = sessionInfo;
        this.idProvider = idProvider;
        this.requestQueue = requestQueue;
    }



    /**
     * Every endpoint URL is this host value plus a fixed path, resolved on each call rather than
     * cached.
     */
    public final String getTrackingUrl() {
        String url = ((HostnameRegistry) this.config).hostnames.get(ServiceGroup.ServiceCategory.TRACKING);
        // With no TRACKING entry an empty string is returned instead of null, so callers' string
        // concatenation never produces a URL starting with the literal text "null".
        return url == null ? "" : url;
    }

    /**
     * Used when an attempt fails without any response; the status passed is 0 because there is no
     * HTTP code, and the exception's toString supplies the message.
     */
    public static void reportRequestException(TrackingReporter tracker, String adUnitId, String adNetworkId, String url, Exception exception) {
        tracker.eventLogger.trackTrackingServiceHttpError(adUnitId, adNetworkId, url, exception.toString(), 0);
    }

    /**
     * Used for responses outside 200–299; passes OkHttp's status message and code. It does not
     * close the response, so the caller closes it afterwards.
     */
    public static void reportResponseFailure(TrackingReporter tracker, String adUnitId, String adNetworkId, String url, Response response) {
        tracker.eventLogger.trackTrackingServiceHttpError(adUnitId, adNetworkId, url, response.message(), response.code());
    }

    /**
     * Calls build() on every invocation, so each attempt re-serializes the same builder. The event
     * id and timestamp were set once beforehand, so all attempts carry identical values. Returns
     * Unit.INSTANCE because the lambda handed to RequestRetrier.execute returns this value.
     */
    private Unit sendAdUnitEvent(final TrackingEvents.AdUnitEvent.Builder batch, String url, HttpCallbacks.Callback callback) {
        ((HttpSender) requestSender).sendAsync(batch.build().toByteArray(), url, callback);
        return Unit.INSTANCE;
    }

    /**
     * Same serialize-and-send step as sendAdUnitEvent, for initialization events.
     */
    private Unit sendInitializationEvent(final TrackingEvents.InitializationEvent.Builder batch, String url, HttpCallbacks.Callback callback) {
        ((HttpSender) requestSender).sendAsync(batch.build().toByteArray(), url, callback);
        return Unit.INSTANCE;
    }

    /**
     * Same serialize-and-send step, for line-item events.
     */
    private Unit sendLineItemEvent(final TrackingEvents.LineItemEvent.Builder batch, String url, HttpCallbacks.Callback callback) {
        ((HttpSender) requestSender).sendAsync(batch.build().toByteArray(), url, callback);
        return Unit.INSTANCE;
    }

    /**
     * Same serialize-and-send step, for waterfall events.
     */
    private Unit sendWaterfallEvent(final TrackingEvents.WaterfallEvent.Builder batch, String url, HttpCallbacks.Callback callback) {
        ((HttpSender) requestSender).sendAsync(batch.build().toByteArray(), url, callback);
        return Unit.INSTANCE;
    }

    /**
     * Builds one AdUnitEvent and submits it once to the retrier. The builder is captured by the
     * send lambda, so nothing may change it after execute is called or later attempts would send
     * different content.
     */
    public final void trackAdUnitEvent(final String adUnitId, AdUnitAction eventType, String dimensions) {
        String gameId = idProvider.getGameId();
        String gameVersion = idProvider.getAppVersion();
        // Example: with a tracking host H and eventType AD_UNIT_ACTION_LOAD_CALLED, the URL is
        // H/api/v1/adunitevent and the retrier's description string is "AD_UNIT_ACTION_LOAD_CALLED
        // - H/api/v1/adunitevent".
        final String requestUrl = getTrackingUrl() + "/api/v1/adunitevent";
        // Generated protobuf setters throw NullPointerException on null, so gameId, installation
        // id, adUnitId and dimensions must be non-null here; only the game version is guarded
        // below.
        final TrackingEvents.AdUnitEvent.Builder batch = TrackingEvents.AdUnitEvent.newBuilder()
                .setGameId(gameId)
                .setInstallationId(idProvider.getInstallationId())
                .setPlatform(Platform.PLATFORM_ANDROID)
                .setAdUnitId(adUnitId)
                .setEventType(eventType)
                .setEventId(UUID.randomUUID().toString())
                .setTimestamp(Helpers.currentTimestamp())
                .setInstantiationId(appInfo.context.sessionId)
                .setSdkVersion(sessionInfo.getSdkVersion())
                .setDimensions(dimensions);
        // When the app version is unknown, the field is left unset and keeps its proto default
        // instead of throwing.
        if(gameVersion != null) {
            batch.setGameVersion(gameVersion);
        }

        ((RequestRetrier) this.requestQueue).execute(
                (requestCallback) -> sendAdUnitEvent(batch, requestUrl, requestCallback),
                eventType.name() + " - " + requestUrl,
                new HttpCallbacks.Callback() {
                    @Override
                    public void onError(Exception exception) {
                        // Runs when the attempt ends in an exception; it logs at fine level and
                        // forwards the exception with the ad unit id.
                        MediationLogger.logFine("Failed to send Ad Unit Tracking Event with adUnitId: " + adUnitId +
                                ", eventType: " + eventType.name());
                        reportRequestException(TrackingReporter.this, adUnitId, "00000000-0000-0000-0000-000000000000", requestUrl, exception);
                    }

                    @Override
                    public void onResponse(Response response) {
                        MediationLogger.logFine("Ad Unit Tracking Event with adUnitId: " + adUnitId +
                                ", eventType: " + eventType.name());
                        // isSuccessful is true only for status 200–299; for example, a 503 reaches
                        // reportResponseFailure with code 503, while a 204 is only logged.
                        if (!response.isSuccessful()) {
                            reportResponseFailure(TrackingReporter.this, adUnitId, "00000000-0000-0000-0000-000000000000", requestUrl, response);
                        }
                        // Closed on both the success and the failure path so OkHttp can release
                        // the connection and body.
                        response.close();
                    }
                },
                RetryConfig.FiringBehavior.PER_ATTEMPT
        );
    }

    /**
     * App-level event with no ad unit id or dimensions; its log lines identify it by game id
     * instead.
     */
    public final void trackInitializationEvent(InitializationAction eventType) {
        String gameId = idProvider.getGameId();
        String gameVersion = idProvider.getAppVersion();
        final String requestUrl = getTrackingUrl() + "/api/v1/initializationevent";
        final TrackingEvents.InitializationEvent.Builder batch = TrackingEvents.InitializationEvent.newBuilder()
                .setGameId(gameId)
                .setInstallationId(idProvider.getInstallationId())
                .setPlatform(Platform.PLATFORM_ANDROID)
                .setEventType(eventType)
                .setEventId(UUID.randomUUID().toString())
                .setTimestamp(Helpers.currentTimestamp())
                .setInstantiationId(appInfo.context.sessionId)
                .setSdkVersion(sessionInfo.getSdkVersion());
        // Same null guard as for ad unit events: an unknown app version leaves the field at its
        // default.
        if(gameVersion != null) {
            batch.setGameVersion(gameVersion);
        }

        ((RequestRetrier) this.requestQueue).execute(
                (requestCallback) -> sendInitializationEvent(batch, requestUrl, requestCallback),
                eventType.name() + " - " + requestUrl,
                new HttpCallbacks.Callback() {
                    @Override
                    public void onError(Exception exception) {
                        MediationLogger.logFine("Failed to send App Tracking Event with appId: " + gameId +
                                ", eventType: " + eventType.name());
                        reportRequestException(TrackingReporter.this, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", requestUrl, exception);
                    }

                    @Override
                    public void onResponse(Response response) {
                        // Logged for every response, successful or not; failures are additionally
                        // reported below before the response is closed.
                        MediationLogger.logFine("App Tracking Event with appId: " + gameId +
                                ", eventType: " + eventType.name());
                        if (!response.isSuccessful()) {
                            reportResponseFailure(TrackingReporter.this, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", requestUrl, response);
                        }
                        response.close();
                    }
                },
                RetryConfig.FiringBehavior.PER_ATTEMPT
        );
    }

    /**
     * The richest event: it adds adapter name and id, format, slot, placement, session id, usage
     * type and stats index taken from the TrackingConfig. adUnit is dereferenced right away for
     * the slot, so a null adUnit throws before anything is sent.
     */
    public final void trackLineItemEvent(String adapterName, String adapterId, final LineItemAction eventType, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        String gameId = idProvider.getGameId();
        String gameVersion = idProvider.getAppVersion();
        final String url = getTrackingUrl() + "/api/v1/lineitemevent";
        // Read once so the builder and both log lines use the same slot value.
        final String adUnitSlot = adUnit.getAdUnitSlot();
        // Maps the instantiation service usage type onto the tracking proto's usage type by position.
        UsageType protoUsageType;
        // usageType.ordinal() throws on null. Ordinal 1 becomes USAGE_TYPE_TRADITIONAL and ordinal
        // 2 becomes USAGE_TYPE_HEADER_BIDDER; ordinal 0 or any ordinal above 2 falls to
        // USAGE_TYPE_UNKNOWN. Adding or reordering constants in Enums.UsageType therefore changes
        // this mapping without any compile error.
        switch (usageType.ordinal()) {
            case 1:
                protoUsageType = UsageType.USAGE_TYPE_TRADITIONAL;
                break;
            case 2:
                protoUsageType = UsageType.USAGE_TYPE_HEADER_BIDDER;
                break;
            default:
                protoUsageType = UsageType.USAGE_TYPE_UNKNOWN;
                break;
        }
        final TrackingEvents.LineItemEvent.Builder batch = TrackingEvents.LineItemEvent.newBuilder()
                .setPlatform(Platform.PLATFORM_ANDROID)
                .setTimestamp(Helpers.currentTimestamp())
                .setEventId(UUID.randomUUID().toString())
                .setInstantiationId(appInfo.context.sessionId)
                .setGameId(gameId)
                .setInstallationId(idProvider.getInstallationId())
                .setAdUnitId(adUnitId)
                .setAdapterName(adapterName)
                .setAdapterId(adapterId)
                .setEventType(eventType)
                .setFormat(adUnit.getFormat())
                .setAdUnitSlot(adUnitSlot)
                .setPlacementId(adUnit.getPlacementId())
                .setSdkVersion(sessionInfo.getSdkVersion())
                .setDimensions(dimensions)
                .setUsageType(protoUsageType)
                .setSessionId(adUnit.getSessionId())
                .setStatsIndex(statsIndex);
        // An unknown app version leaves the field at its proto default rather than passing null to
        // the setter.
        if(gameVersion != null) {
            batch.setGameVersion(gameVersion);
        }

        ((RequestRetrier) this.requestQueue).execute(
                (requestCallback) -> sendLineItemEvent(batch, url, requestCallback),
                eventType.name() + " - " + url,
                new HttpCallbacks.Callback() {
                    @Override
                    public void onError(Exception exception) {
                        MediationLogger.logFine("Failed to send Line Item Tracking Event: " + adUnitSlot
                                + " adUnitId: " + adUnitId + " adNetworkId: " + adapterId + " eventType: " + eventType.name());
                        reportRequestException(TrackingReporter.this, adUnitId, adUnit.getAdUnitSlot(), url, exception);
                    }

                    @Override
                    public void onResponse(Response response) {
                        MediationLogger.logFine("Line Item Tracking Event: " + adUnitSlot
                                + " adUnitId: " + adUnitId + " adNetworkId: " + adapterId + " eventType: " + eventType.name());
                        // Non-2xx line-item responses are reported before the response is closed,
                        // as in the other event types.
                        if (!response.isSuccessful()) {
                            reportResponseFailure(TrackingReporter.this, adUnitId, adUnit.getAdUnitSlot(), url, response);
                        }
                        response.close();
                    }
                },
                RetryConfig.FiringBehavior.PER_ATTEMPT
        );
    }

    /**
     * Like the line-item event but without dimensions, adapter id or usage type; adapterName is
     * sent exactly as given rather than through toAdapterName.
     */
    public final void trackWaterfallEvent(final WaterfallAction eventType, TrackingConfig adUnit, String adUnitId, String adapterName, int statsIndex) {
        String gameId = idProvider.getGameId();
        String gameVersion = idProvider.getAppVersion();
        final String url = getTrackingUrl() + "/api/v1/waterfallevent";
        final String adUnitSlot = adUnit.getAdUnitSlot();

        final TrackingEvents.WaterfallEvent.Builder batch = TrackingEvents.WaterfallEvent.newBuilder()
                .setPlatform(Platform.PLATFORM_ANDROID)
                .setTimestamp(Helpers.currentTimestamp())
                .setEventId(UUID.randomUUID().toString())
                .setInstantiationId(appInfo.context.sessionId)
                .setGameId(gameId)
                .setInstallationId(idProvider.getInstallationId())
                .setAdUnitId(adUnitId)
                .setEventType(eventType)
                .setFormat(adUnit.getFormat())
                .setAdUnitSlot(adUnitSlot)
                .setPlacementId(adUnit.getPlacementId())
                .setSdkVersion(sessionInfo.getSdkVersion())
                .setAdapterName(adapterName)
                .setSessionId(adUnit.getSessionId())
                .setStatsIndex(statsIndex);

        // Same null guard: an unknown app version leaves the field at its default.
        if(gameVersion != null) {
            batch.setGameVersion(gameVersion);
        }

        ((RequestRetrier) this.requestQueue).execute(
                (requestCallback) -> sendWaterfallEvent(batch, url, requestCallback),
                eventType.name() + " - " + url,
                new HttpCallbacks.Callback() {
                    @Override
                    public void onError(Exception exception) {
                        MediationLogger.logFine("Failed to send Waterfall Tracking Event: " + adUnitSlot + " adUnitId: " + adUnitId + " eventType: "
                                + eventType.name());
                        reportRequestException(TrackingReporter.this, adUnitId, adUnit.getAdUnitSlot(), url, exception);
                    }

                    @Override
                    public void onResponse(Response response) {
                        MediationLogger.logFine("Waterfall Tracking Event: " + adUnitSlot + " adUnitId: " + adUnitId + " eventType: "
                                + eventType.name());
                        // A 2xx response is only logged; any other status is also reported, and
                        // the response is closed in both cases.
                        if (!response.isSuccessful()) {
                            reportResponseFailure(TrackingReporter.this, adUnitId, adUnit.getAdUnitSlot(), url, response);
                        }
                        response.close();
                    }
                },
                RetryConfig.FiringBehavior.PER_ATTEMPT
        );
    }

    /**
     * Each override below only fixes the action constant and forwards its arguments. The three
     * initialization overrides (called, success, failed) differ in nothing else.
     */
    @Override
    public void trackInitializeCalled() {
        trackInitializationEvent(InitializationAction.INITIALIZATION_ACTION_INITIALIZE_CALLED);
    }

    /**
     * The two waterfall overrides, request failed here and requested below, both go through
     * trackWaterfallEvent.
     */
    @Override
    public void trackWaterfallRequestFailed(TrackingConfig adUnit, String adUnitId, String adapterName, int statsIndex) {
        trackWaterfallEvent(WaterfallAction.WATERFALL_ACTION_AD_REQUEST_FAILED, adUnit, adUnitId, adapterName, statsIndex);
    }

    /**
     * Line-item overrides convert the AdNetwork with toAdapterName; that name is sent as the
     * adapter id, while adapterName fills the adapter name field.
     */
    @Override
    public void trackLineItemRequested(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        trackLineItemEvent(adapterName, toAdapterName(network), LineItemAction.LINE_ITEM_ACTION_AD_REQUESTED, adUnit, adUnitId, dimensions, usageType, statsIndex);
    }

    /**
     * The five ad unit overrides (load called, show called, configuration requested, succeeded and
     * failed) all go through trackAdUnitEvent with the caller's dimensions.
     */
    @Override
    public void trackLoadCalled(String adUnitId, String dimensions) {
        trackAdUnitEvent(adUnitId, AdUnitAction.AD_UNIT_ACTION_LOAD_CALLED, dimensions);
    }

    @Override
    public void trackInitializeSucceeded() {
        trackInitializationEvent(InitializationAction.INITIALIZATION_ACTION_INITIALIZE_SUCCESS);
    }

    @Override
    public void trackWaterfallRequested(TrackingConfig adUnit, String adUnitId, String adapterName, int statsIndex) {
        trackWaterfallEvent(WaterfallAction.WATERFALL_ACTION_AD_REQUESTED, adUnit, adUnitId, adapterName, statsIndex);
    }

    @Override
    public void trackLineItemReceived(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        trackLineItemEvent(adapterName, toAdapterName(network), LineItemAction.LINE_ITEM_ACTION_AD_RECEIVED, adUnit, adUnitId, dimensions, usageType, statsIndex);
    }

    @Override
    public void trackConfigurationRequested(String adUnitId, String dimensions) {
        trackAdUnitEvent(adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUESTED, dimensions);
    }

    @Override
    public void trackInitializeFailed() {
        trackInitializationEvent(InitializationAction.INITIALIZATION_ACTION_INITIALIZE_FAILED);
    }

    @Override
    public void trackLineItemRequestFailed(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        trackLineItemEvent(adapterName, toAdapterName(network), LineItemAction.LINE_ITEM_ACTION_AD_REQUEST_FAILED, adUnit, adUnitId, dimensions, usageType, statsIndex);
    }

    @Override
    public void trackConfigurationRequestFailed(String adUnitId, String dimensions) {
        trackAdUnitEvent(adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_FAILED, dimensions);
    }

    /**
     * Sent as LINE_ITEM_ACTION_AD_SHOWN, which is a separate action from the impression event
     * below.
     */
    @Override
    public void trackLineItemShown(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        trackLineItemEvent(adapterName, toAdapterName(network), LineItemAction.LINE_ITEM_ACTION_AD_SHOWN, adUnit, adUnitId, dimensions, usageType, statsIndex);
    }

    @Override
    public void trackConfigurationRequestSucceeded(String adUnitId, String dimensions) {
        trackAdUnitEvent(adUnitId, AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_SUCCESS, dimensions);
    }

    /**
     * Sent as LINE_ITEM_ACTION_IMPRESSION, separate from the shown action.
     */
    @Override
    public void trackLineItemImpression(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        trackLineItemEvent(adapterName, toAdapterName(network), LineItemAction.LINE_ITEM_ACTION_IMPRESSION, adUnit, adUnitId, dimensions, usageType, statsIndex);
    }

    @Override
    public void trackShowCalled(String adUnitId, String dimensions) {
        trackAdUnitEvent(adUnitId, AdUnitAction.AD_UNIT_ACTION_SHOW_CALLED, dimensions);
    }

    @Override
    public void trackLineItemClicked(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        trackLineItemEvent(adapterName, toAdapterName(network), LineItemAction.LINE_ITEM_ACTION_CLICK, adUnit, adUnitId, dimensions, usageType, statsIndex);
    }

    @Override
    public void trackLineItemCompleted(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        trackLineItemEvent(adapterName, toAdapterName(network), LineItemAction.LINE_ITEM_ACTION_COMPLETE, adUnit, adUnitId, dimensions, usageType, statsIndex);
    }

    /**
     * Reward notifications are sent as LINE_ITEM_ACTION_REWARD_CALLBACK.
     */
    @Override
    public void trackLineItemRewarded(String adapterName, AdNetwork network, TrackingConfig adUnit, String adUnitId, String dimensions, Enums.UsageType usageType, int statsIndex) {
        trackLineItemEvent(adapterName, toAdapterName(network), LineItemAction.LINE_ITEM_ACTION_REWARD_CALLBACK, adUnit, adUnitId, dimensions, usageType, statsIndex);
    }

    /**
     * Returns the enum constant's name exactly. A null network yields AdNetwork.UNKNOWN's name,
     * "UNKNOWN", so line-item events never pass null to setAdapterId.
     */
    public static String toAdapterName(AdNetwork adapterEnumName) {
        if(adapterEnumName == null) {
            return AdNetwork.UNKNOWN.name();
        }
        return adapterEnumName.name();
    }
}
