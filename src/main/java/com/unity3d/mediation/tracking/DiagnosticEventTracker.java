/*
 * Builds diagnostic events for ad-unit, adapter, banner, waterfall and service-error milestones,
 * encodes them as protobuf and posts them over HTTP. Each public track method collects its event's
 * string and integer attributes into fresh maps. Many also add ad-network version data through
 * addAdNetworkInfo or screen data through addScreenInfo, and several merge caller-supplied
 * TrackingParams before handing everything to sendEvent. sendEvent drops empty string values,
 * stamps device, game, timestamp and a random event id, builds the proto and sends it
 * asynchronously to the diagnostics host. The enabled flag gates every send, and sentAdapterKeys
 * limits adapter-not-found reports to one per class and network pair.
 */
package com.unity3d.mediation.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.AdState;
import com.unity3d.mediation.HostnameRegistry;
import com.unity3d.mediation.InitState;
import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.device.DeviceProvider;
import com.unity3d.mediation.errors.ErrorCode;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.SdkSettings;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.errors.AdapterErrorType;
import com.unity3d.mediation.mediationadapter.errors.InitErrorType;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;
import com.unity3d.mediation.mediationadapter.errors.ShowErrorType;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents;
import com.unity3d.mediation.tracking.v2.proto.EventType;
import com.unity3d.mediation.tracking.v2.proto.Platform;
import com.unity3d.mediation.adunit.Helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

/**
 * Turns tracker callbacks into protobuf diagnostic events; every track method ends in sendEvent or
 * returns early without sending.
 */
public class DiagnosticEventTracker implements EventTracker {
    /**
     * Stamped on every event built by sendEvent.
     */
    public final Platform platform = Platform.PLATFORM_ANDROID;
    /**
     * Only context.sessionId is read, and it becomes each event's context id.
     */
    public final SdkSettings serviceInfo;
    /**
     * Supplies the game id and installation id stamped on every event.
     */
    public final GameInfo sessionInfo;
    /**
     * Read by sendEvent for device make, model and network type, and by addScreenInfo for
     * orientation, density and pixel dimensions.
     */
    public final DeviceProvider screenInfo;
    /**
     * Declared as HttpCallbacks but cast to HttpSender inside sendEvent's try block, so a failed
     * cast is logged rather than thrown.
     */
    public final HttpCallbacks eventSender;
    /**
     * Cast to HostnameRegistry in sendEvent to look up the diagnostics host.
     */
    public final ServiceGroup config;
    /**
     * Starts true; while false, sendEvent discards every event before building it.
     */
    public boolean enabled = true;

    /**
     * Holds class-simple-name plus network-name keys already reported by trackAdapterNotFound. It
     * only grows for the tracker's lifetime and is touched only inside that synchronized method.
     */
    public final List<String> sentAdapterKeys = new ArrayList<>();

    /**
     * Only stores references; collaborators are not called until an event is sent.
     */
    public DiagnosticEventTracker(@NonNull ServiceGroup config,
            @NonNull GameInfo sessionInfo,
            @NonNull HttpCallbacks eventSender,
            @NonNull SdkSettings serviceInfo,
            @NonNull DeviceProvider screenInfo) {
        this.eventSender = eventSender;
        this.config = config;
        this.sessionInfo = sessionInfo;
        this.serviceInfo = serviceInfo;
        this.screenInfo = screenInfo;
    }

    /**
     * Writes each source entry under "prefix key", so "ADAPTER_PARAMETER" and key "appId" become
     * "ADAPTER_PARAMETER appId". Because the fixed keys used elsewhere contain no space, prefixed
     * keys cannot overwrite them. An existing target value under the same prefixed key is
     * replaced.
     */
    public static void copyPrefixedParams(@NonNull Map<String, String> target,
            @NonNull String prefix,
            @NonNull Map<String, String> source) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            target.put(prefix + " " + entry.getKey(), entry.getValue());
        }
    }

    /**
     * Maps the usage type by ordinal to the reported string; any other ordinal, including 0, falls
     * through to the unknown string rather than failing.
     */
    @NonNull
    public final String usageTypeToString(@NonNull Enums.UsageType usageType) {
        // UsageType ordinals: 1 = traditional, 2 = header bidder
        switch (usageType.ordinal()) {
            case 1:
                return "USAGE_TYPE_TRADITIONAL";
            case 2:
                return "USAGE_TYPE_HEADER_BIDDER";
            default:
                return "USAGE_TYPE_UNKNOWN";
        }
    }

    /**
     * Reports that a loaded interstitial or rewarded unit was shown, with the load-to-show delay.
     * The line item id travels in sendEvent's instance-id slot.
     */
    @Override
    public void trackAdUnitShow(@NonNull AdFormat format,
            @NonNull String adUnitId,
            @NonNull String lineItemId,
            @Nullable AdNetwork adNetwork,
            @NonNull Enums.UsageType usageType,
            long timeLoadStart) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("USAGE_TYPE", usageTypeToString(usageType));

        addAdNetworkInfo(stringMap, adNetwork);

        Map<String, Integer> intMap = new HashMap<>();
        // elapsedSince returns a long; the cast to int keeps only the low 32 bits, so delays above
        // Integer.MAX_VALUE milliseconds, about 24.8 days, would wrap.
        intMap.put("AD_UNIT_LOADED_TO_SHOW_TIME_MS", (int) Helpers.elapsedSince(timeLoadStart));

        EventType eventType;
        // AdFormat ordinals: 1 = rewarded, 2 = interstitial
        switch (format.ordinal()) {
            case 2:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW;
                break;
            case 1:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW;
                break;
            // Formats with no show event type, such as banner, send nothing at all.
            default:
                return;
        }

        sendEvent(eventType,
                adUnitId,
                lineItemId,
                stringMap,
                intMap);
    }

    /**
     * Tracking values are merged first. For banners, addScreenInfo therefore runs afterwards and
     * overwrites any tracking entries with the same screen keys. No instance id is passed, so
     * sendEvent substitutes its fixed zero identifier.
     */
    @Override
    public void trackAdUnitCreated(@NonNull AdFormat format,
            @NonNull String adUnitId,
            @Nullable TrackingParams tracking) {

        Map<String, String> stringMap = new HashMap<>();
        Map<String, Integer> intMap = new HashMap<>();

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        EventType eventType;
        // AdFormat ordinals: 1 = rewarded, 2 = interstitial, 3 = banner
        switch (format.ordinal()) {
            case 2:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_CREATED;
                break;
            case 1:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_CREATED;
                break;
            case 3:
                // Only banners carry screen data, since banner layout depends on orientation and
                // size.
                addScreenInfo(stringMap, intMap);
                eventType = EventType.EVENT_TYPE_BANNER_ADUNIT_CREATED;
                break;
            // Unrecognised formats return without sending, matching the other format switches in
            // this class.
            default:
                return;
        }

        sendEvent(eventType, adUnitId, null, stringMap, intMap);
    }

    /**
     * The two load counts are put before the tracking merge, so tracking entries with the same key
     * names replace them.
     */
    @Override
    public void trackAdUnitLoad(@NonNull AdFormat format,
            @NonNull String adUnitId,
            int countTotal,
            int countUnloaded,
            @Nullable TrackingParams tracking) {
        Map<String, String> stringMap = new HashMap<>();
        Map<String, Integer> intMap = new HashMap<>();

        intMap.put("AD_UNIT_ID_TOTAL_LOAD_COUNT", countTotal);
        intMap.put("AD_UNIT_ID_UNLOADED_LOAD_COUNT", countUnloaded);

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        EventType eventType;
        // AdFormat ordinals: 1 = rewarded, 2 = interstitial, 3 = banner
        switch (format.ordinal()) {
            case 2:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOAD;
                break;
            case 1:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOAD;
                break;
            case 3:
                addScreenInfo(stringMap, intMap);
                eventType = EventType.EVENT_TYPE_BANNER_ADUNIT_LOAD;
                break;
            default:
                return;
        }

        sendEvent(eventType, adUnitId, null, stringMap, intMap);
    }

    /**
     * Show failures carry no integer values, so sendEvent receives a null int map and skips
     * putAllIntValues.
     */
    @Override
    public void trackShowFailed(@NonNull AdFormat format,
            @NonNull String adUnitId,
            @NonNull String instanceId,
            @NonNull String lineItemId,
            @Nullable AdNetwork adNetwork,
            @NonNull Enums.UsageType usageType,
            @NonNull ErrorCode errorCode,
            @NonNull String errorMessage) {
        Map<String, String> stringMap = new HashMap<>();

        stringMap.put("LINE_ITEM_ID", lineItemId);
        // The code is concatenated through its toString form; a code whose string is X is reported
        // as "SHOW_ERROR_X".
        stringMap.put("ERROR_TYPE", "SHOW_ERROR_" + errorCode);
        stringMap.put("USAGE_TYPE", usageTypeToString(usageType));
        stringMap.put("ERROR_MESSAGE", errorMessage);

        addAdNetworkInfo(stringMap, adNetwork);

        EventType eventType;
        // AdFormat ordinals: 1 = rewarded, 2 = interstitial
        switch (format.ordinal()) {
            case 2:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW_FAILED;
                break;
            case 1:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW_FAILED;
                break;
            default:
                return;
        }

        sendEvent(eventType, adUnitId, instanceId, stringMap, null);
    }

    /**
     * Records how long a failed ad-unit load took. The order is error type and elapsed time, then
     * tracking, then (for banners) screen data, so screen keys win over tracking keys.
     */
    @Override
    public void trackAdUnitLoadFailed(@NonNull AdFormat format,
            @NonNull String adUnitId,
            @NonNull String lineItemId,
            @NonNull LoadError errorCode,
            long timeLoadStart,
            @Nullable TrackingParams tracking) {
        Map<String, String> stringMap = new HashMap();
        stringMap.put("ERROR_TYPE", "LOAD_ERROR_" + errorCode);

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("AD_UNIT_FAILED_TO_LOAD_TIME_MS", (int) Helpers.elapsedSince(timeLoadStart));

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        EventType eventType;
        // AdFormat ordinals: 1 = rewarded, 2 = interstitial, 3 = banner
        switch (format.ordinal()) {
            case 2:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOAD_FAILED;
                break;
            case 1:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOAD_FAILED;
                break;
            case 3:
                addScreenInfo(stringMap, intMap);
                eventType = EventType.EVENT_TYPE_BANNER_ADUNIT_LOAD_FAILED;
                break;
            default:
                return;
        }

        sendEvent(eventType, adUnitId, lineItemId, stringMap, intMap);
    }

    /**
     * A single event type covers all formats here. The banner check uses enum equality rather than
     * an ordinal switch, and it runs before the tracking merge, so tracking values can override
     * screen values. The adapter name fills fullName and the ad unit id fills the instance-id
     * slot.
     */
    @Override
    public void trackAdapterLoadFailed(@NonNull String fullName,
            @NonNull AdFormat format,
            @NonNull String lineItemId,
            @NonNull String adUnitId,
            @Nullable AdNetwork adNetwork,
            @NonNull LoadErrorType errorCode,
            @NonNull String errorMessage,
            long timeLoadStart,
            @Nullable TrackingParams tracking) {
        Map<String, String> stringMap = new HashMap<>();
        // For example, an error type whose string form is X gives "ADAPTER_LOAD_ERROR_X", which
        // distinguishes adapter-level failures from the ad-unit "LOAD_ERROR_" ones.
        stringMap.put("ERROR_TYPE", "ADAPTER_LOAD_ERROR_" + errorCode);
        stringMap.put("ERROR_MESSAGE", errorMessage);
        stringMap.put("LINE_ITEM_ID", lineItemId);

        addAdNetworkInfo(stringMap, adNetwork);

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("ADAPTER_FAILED_TO_LOAD_TIME_MS", (int) Helpers.elapsedSince(timeLoadStart));

        if (format == AdFormat.AD_UNIT_FORMAT_BANNER) {
            addScreenInfo(stringMap, intMap);
        }

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        sendEvent(EventType.EVENT_TYPE_ADAPTER_LOAD_FAILED, fullName, adUnitId, stringMap, intMap);
    }

    /**
     * Reports a successful load with usage type, line item, network versions and load duration.
     * fullName carries the adapter name and adUnitId fills the instance-id slot.
     */
    @Override
    public void trackAdUnitLoaded(@NonNull AdFormat adFormat,
            @NonNull String fullName,
            @NonNull String adUnitId,
            @Nullable AdNetwork adNetwork,
            @NonNull String lineItemId,
            @NonNull Enums.UsageType usageType,
            long timeLoadStart,
            @Nullable TrackingParams tracking) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("USAGE_TYPE", usageTypeToString(usageType));
        stringMap.put("LINE_ITEM_ID", lineItemId);

        addAdNetworkInfo(stringMap, adNetwork);

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("AD_UNIT_LOADED_TIME_MS", (int) Helpers.elapsedSince(timeLoadStart));

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        EventType eventType;
        // AdFormat ordinals: 1 = rewarded, 2 = interstitial, 3 = banner
        switch (adFormat.ordinal()) {
            case 2:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOADED;
                break;
            case 1:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOADED;
                break;
            case 3:
                // Runs after the tracking merge, so screen values replace any tracking entries
                // with the same keys.
                addScreenInfo(stringMap, intMap);
                eventType = EventType.EVENT_TYPE_BANNER_ADUNIT_LOADED;
                break;
            default:
                return;
        }

        sendEvent(eventType, fullName, adUnitId, stringMap, intMap);
    }

    /**
     * Reuses the ad-unit show-failed event types. It is told apart from trackShowFailed only by
     * the "ADAPTER_SHOW_ERROR_" prefix and by passing the adapter name as fullName.
     */
    @Override
    public void trackAdapterShowFailed(@NonNull AdFormat format,
            @NonNull String fullAdapterName,
            @NonNull String instanceId,
            @NonNull String lineItemId,
            @Nullable AdNetwork adNetwork,
            @NonNull Enums.UsageType usageType,
            @NonNull ShowErrorType errorCode,
            @NonNull String errorMessage) {
        Map<String, String> stringMap = new HashMap<>();

        stringMap.put("LINE_ITEM_ID", lineItemId);
        stringMap.put("ERROR_TYPE", "ADAPTER_SHOW_ERROR_" + errorCode);
        stringMap.put("USAGE_TYPE", usageTypeToString(usageType));
        stringMap.put("ERROR_MESSAGE", errorMessage);

        addAdNetworkInfo(stringMap, adNetwork);

        EventType eventType;
        // AdFormat ordinals: 1 = rewarded, 2 = interstitial
        switch (format.ordinal()) {
            case 2:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW_FAILED;
                break;
            case 1:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW_FAILED;
                break;
            default:
                return;
        }

        sendEvent(eventType, fullAdapterName, instanceId, stringMap, null);
    }

    /**
     * Always emits the rewarded user-rewarded event regardless of format. An empty reward type or
     * amount is removed by sendEvent's empty-value filter.
     */
    @Override
    public void trackUserRewarded(@NonNull String fullAdapterName,
            @NonNull String instanceId,
            @Nullable AdNetwork adNetwork,
            @NonNull String rewardType,
            @NonNull String rewardAmount) {
        Map<String, String> stringMap = new HashMap<>();

        stringMap.put("REWARD_TYPE", rewardType);
        stringMap.put("REWARD_AMOUNT", rewardAmount);

        addAdNetworkInfo(stringMap, adNetwork);

        sendEvent(EventType.EVENT_TYPE_REWARDED_ADUNIT_USER_REWARDED,
                fullAdapterName,
                instanceId,
                stringMap,
                null);
    }

    /**
     * Adapter parameters are copied under the "ADAPTER_PARAMETER " prefix, so they sit beside the
     * network fields without replacing them.
     */
    @Override
    public void trackAdapterInitializationSucceeded(@NonNull String adapterName,
            @Nullable AdNetwork adNetwork,
            @Nullable Map<String, String> params,
            long initTimeMs) {
        Map<String, String> stringMap = new HashMap<>();

        addAdNetworkInfo(stringMap, adNetwork);
        if (params != null) {
            copyPrefixedParams(stringMap, "ADAPTER_PARAMETER", params);
        }

        Map<String, Integer> intMap = new HashMap<>();
        // Same int narrowing as the elapsed-time fields; only init times that fit in an int are
        // reported faithfully.
        intMap.put("SDK_INIT_TIME_MS", (int) initTimeMs);

        sendEvent(EventType.EVENT_TYPE_ADAPTER_INIT_SUCCESS, adapterName, null, stringMap, intMap);
    }

    /**
     * The error code is always recorded. The message is added only when non-null, and an empty
     * message is later dropped by sendEvent.
     */
    @Override
    public void trackAdapterInitializationFailed(@NonNull String adapterName,
            @Nullable AdNetwork adNetwork,
            @Nullable Map<String, String> params,
            long initTimeMs,
            @Nullable String errorMessage,
            @NonNull AdapterErrorType errorCode) {
        Map<String, String> stringMap = new HashMap<>();

        stringMap.put("ADAPTER_INITIALIZATION_ERROR", errorCode.toString());

        addAdNetworkInfo(stringMap, adNetwork);
        if (params != null) {
            copyPrefixedParams(stringMap, "ADAPTER_PARAMETER", params);
        }
        if (errorMessage != null) {
            stringMap.put("ERROR_MESSAGE", errorMessage);
        }

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("SDK_INIT_TIME_MS", (int) initTimeMs);

        sendEvent(EventType.EVENT_TYPE_ADAPTER_INIT_FAILED,
                adapterName,
                null,
                stringMap,
                intMap);
    }

    /**
     * A null usage type is reported as "USAGE_TYPE_UNKNOWN" instead of being omitted. Screen data
     * is added before the tracking merge, so tracking can override it.
     */
    @Override
    public void trackBannerClicked(@NonNull String fullAdapterName,
            @NonNull String instanceId,
            @Nullable AdNetwork adNetwork,
            @Nullable Enums.UsageType usageType,
            @NonNull String lineItemId,
            @Nullable TrackingParams tracking) {
        Map<String, String> stringMap = new HashMap<>();
        Map<String, Integer> intMap = new HashMap<>();

        addAdNetworkInfo(stringMap, adNetwork);
        addScreenInfo(stringMap, intMap);

        stringMap.put("USAGE_TYPE", usageType == null ? "USAGE_TYPE_UNKNOWN" : usageTypeToString(usageType));
        stringMap.put("LINE_ITEM_ID", lineItemId);

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        sendEvent(EventType.EVENT_TYPE_BANNER_ADUNIT_CLICKED,
                fullAdapterName,
                instanceId,
                stringMap,
                intMap);
    }

    /**
     * Unlike the banner methods, a null usage type leaves the USAGE_TYPE key out entirely. No
     * integer values are sent.
     */
    @Override
    public void trackAdapterInitializationCalled(@NonNull String className,
            @Nullable AdNetwork adNetwork,
            @Nullable Map<String, String> params,
            @Nullable Enums.UsageType usageType) {
        Map<String, String> stringMap = new HashMap<>();

        addAdNetworkInfo(stringMap, adNetwork);
        if (usageType != null) {
            stringMap.put("USAGE_TYPE", usageTypeToString(usageType));
        }
        if (params != null) {
            copyPrefixedParams(stringMap, "ADAPTER_PARAMETER", params);
        }

        sendEvent(EventType.EVENT_TYPE_ADAPTER_INIT_CALLED, className, null, stringMap, null);
    }

    /**
     * No instance id is passed, so the event carries sendEvent's fixed zero identifier. Screen and
     * network data precede the tracking merge, so tracking wins on shared keys.
     */
    @Override
    public void trackBannerAttachedToViewHierarchy(@NonNull String fullAdapterName,
            @Nullable AdNetwork adNetwork,
            @Nullable Enums.UsageType usageType,
            @NonNull AdState state,
            @Nullable TrackingParams tracking) {
        Map<String, String> stringMap = new HashMap<>();
        Map<String, Integer> intMap = new HashMap<>();

        addScreenInfo(stringMap, intMap);
        addAdNetworkInfo(stringMap, adNetwork);

        // state.name() gives the enum constant name, e.g. a constant LOADED is reported as
        // "LOADED".
        stringMap.put("AD_STATE", state == null ? "UNKNOWN" : state.name());
        stringMap.put("USAGE_TYPE",
                usageType == null ? "USAGE_TYPE_UNKNOWN" : usageTypeToString(usageType));

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        sendEvent(EventType.EVENT_TYPE_BANNER_ADUNIT_ATTACHED_TO_VIEW_HIERARCHY,
                fullAdapterName,
                null,
                stringMap,
                intMap);
    }

    /**
     * The instance id is reported under LINE_ITEM_ID, while the event's instance-id field receives
     * sendEvent's placeholder.
     */
    @Override
    public void trackBannerRemovedFromViewHierarchy(@NonNull String fullAdapterName,
            @NonNull String instanceId,
            @Nullable AdNetwork adNetwork,
            @Nullable Enums.UsageType usageType,
            @NonNull AdState state,
            @Nullable TrackingParams tracking) {
        Map<String, String> stringMap = new HashMap<>();
        Map<String, Integer> intMap = new HashMap<>();

        addScreenInfo(stringMap, intMap);
        addAdNetworkInfo(stringMap, adNetwork);

        // A null id is written as the literal text "null". That is not empty, so sendEvent's
        // filter keeps it.
        stringMap.put("LINE_ITEM_ID", instanceId == null ? "null" : instanceId);
        stringMap.put("AD_STATE", state == null ? "UNKNOWN" : state.name());
        stringMap.put("USAGE_TYPE",
                usageType == null ? "USAGE_TYPE_UNKNOWN" : usageTypeToString(usageType));

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        sendEvent(EventType.EVENT_TYPE_BANNER_ADUNIT_REMOVED_FROM_VIEW_HIERARCHY,
                fullAdapterName,
                null,
                stringMap,
                intMap);
    }

    /**
     * Records a banner refresh with its current state and screen data; tracking values are merged
     * last and override both.
     */
    @Override
    public void trackBannerRefreshCalled(@NonNull String fullAdapterName,
            @NonNull String instanceId,
            @NonNull AdState state,
            @Nullable TrackingParams tracking) {
        Map<String, String> stringMap = new HashMap<>();
        Map<String, Integer> intMap = new HashMap<>();

        stringMap.put("AD_STATE", state == null ? "UNKNOWN" : state.name());

        addScreenInfo(stringMap, intMap);

        if (tracking != null) {
            stringMap.putAll(tracking.stringValues);
            intMap.putAll(tracking.intValues);
        }

        sendEvent(EventType.EVENT_TYPE_BANNER_ADUNIT_REFRESH_CALLED,
                fullAdapterName,
                instanceId,
                stringMap,
                intMap);
    }

    /**
     * The second argument is stored under the URL key alongside the numeric status code.
     */
    @Override
    public void trackInstantiationServiceHttpError(@NonNull String fullAdapterName, @NonNull String errorOrWarning, int code) {
        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("STATUS_CODE", code);

        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("URL", errorOrWarning);

        sendEvent(EventType.EVENT_TYPE_INSTANTIATION_SERVICE_HTTP_ERROR,
                fullAdapterName,
                null,
                stringMap,
                intMap);
    }

    /**
     * Sends only the fields sendEvent stamps itself plus fullName, since both maps are null.
     */
    @Override
    public void trackInstantiationServiceParseFailed(@NonNull String fullAdapterName) {
        sendEvent(EventType.EVENT_TYPE_INSTANTIATION_SERVICE_PROTO_FAILED_TO_PARSE,
                fullAdapterName,
                null,
                null,
                null);
    }

    /**
     * The adapter's initialization state at token time is reported by enum name, with the elapsed
     * time narrowed to int.
     */
    @Override
    public void trackHeaderBiddingTokenSucceeded(@NonNull String fullAdapterName,
            @Nullable AdNetwork adNetwork,
            long elapsedTimeMs,
            @NonNull InitState initializationState) {
        Map<String, String> stringMap = new HashMap<>();

        addAdNetworkInfo(stringMap, adNetwork);
        stringMap.put("ADAPTER_INITIALIZATION_STATE", initializationState.name());

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("TOKEN_OPERATION_TIME_ELAPSED_IN_MILLISECONDS",
                (int) elapsedTimeMs);

        sendEvent(EventType.EVENT_TYPE_GET_HB_TOKEN_SUCCESS,
                fullAdapterName,
                null,
                stringMap,
                intMap);
    }

    /**
     * The error is folded into "HEADER_BIDDING_TOKEN_ERROR_" plus its string form; the class name
     * becomes the event's fullName.
     */
    @Override
    public void trackHeaderBiddingTokenFailed(@NonNull String className,
            @Nullable AdNetwork adNetwork,
            @NonNull InitState initializationState,
            @NonNull InitErrorType error,
            @NonNull String errorMessage,
            long elapsedTimeMs) {
        Map<String, String> stringMap = new HashMap<>();

        addAdNetworkInfo(stringMap, adNetwork);
        stringMap.put("ERROR_TYPE", "HEADER_BIDDING_TOKEN_ERROR_" + error);
        stringMap.put("ERROR_MESSAGE", errorMessage);
        stringMap.put("ADAPTER_INITIALIZATION_STATE", initializationState.name());

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("TOKEN_OPERATION_TIME_ELAPSED_IN_MILLISECONDS",
                (int) elapsedTimeMs);

        sendEvent(EventType.EVENT_TYPE_GET_HB_TOKEN_FAILED, className, null, stringMap, intMap);
    }

    /**
     * The message argument is sent as the event's fullName, with no attribute maps.
     */
    @Override
    public void trackInitializationCalled(@NonNull String message) {
        sendEvent(EventType.EVENT_TYPE_MEDIATION_INIT_CALLED, message, null, null, null);

    }

    /**
     * With a null message the map stays empty, and sendEvent skips putAllStringValues because its
     * size is 0.
     */
    @Override
    public void trackSdkInitializationFailed(@NonNull String className, @Nullable String errorMessage) {
        Map<String, String> stringMap = new HashMap<>();
        if (errorMessage != null) {
            stringMap.put("ERROR_MESSAGE", errorMessage);
        }

        sendEvent(EventType.EVENT_TYPE_FAILED_TO_INITIALIZE_SDK,
                className,
                null,
                stringMap,
                null);

    }

    /**
     * A null line item id becomes the fixed zero identifier. The usage type is written with the
     * enum's name() rather than usageTypeToString, so values here use the constant names. Params
     * are merged after screen and network data and override them.
     */
    @Override
    public void trackBannerAdapterDestroyed(@NonNull String fullName,
            @NonNull String instanceId,
            @Nullable String lineItemId,
            @Nullable Enums.UsageType usageType,
            @Nullable AdNetwork adNetwork,
            @NonNull AdState state,
            @Nullable TrackingParams params) {
        Map<String, String> stringMap = new HashMap<>();
        Map<String, Integer> intMap = new HashMap<>();
        stringMap.put("LINE_ITEM_ID",
                lineItemId == null ? "00000000-0000-0000-0000-000000000000" : lineItemId);
        stringMap.put("USAGE_TYPE",
                usageType == null ? Enums.UsageType.UNKNOWN_USAGE_TYPE.name() : usageType.name());
        stringMap.put("AD_STATE", state.name());

        addAdNetworkInfo(stringMap, adNetwork);
        addScreenInfo(stringMap, intMap);

        if (params != null) {
            stringMap.putAll(params.stringValues);
            intMap.putAll(params.intValues);
        }

        sendEvent(EventType.EVENT_TYPE_BANNER_ADAPTER_DESTROYED,
                fullName,
                instanceId,
                stringMap,
                intMap);
    }

    /**
     * Records how far down the waterfall the load got against its total length, keyed by waterfall
     * id and ad unit.
     */
    @Override
    public void trackWaterfallLoadedDepth(@NonNull String fullName,
            @NonNull String adUnitId,
            @NonNull String waterfallId,
            int waterfallTotalLength,
            int waterfallLoadedDepth) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("WATERFALL_ID", waterfallId);

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("WATERFALL_TOTAL_LENGTH", waterfallTotalLength);
        intMap.put("WATERFALL_LOADED_DEPTH", waterfallLoadedDepth);

        sendEvent(EventType.EVENT_TYPE_WATERFALL_LOADED_DEPTH,
                fullName,
                adUnitId,
                stringMap,
                intMap);
    }

    /**
     * Companion to trackWaterfallLoadedDepth that reports only the total length.
     */
    @Override
    public void trackWaterfallTotalDepth(@NonNull String fullName,
            @NonNull String adUnitId,
            @NonNull String waterfallId,
            int waterfallTotalLength) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("WATERFALL_ID", waterfallId);

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("WATERFALL_TOTAL_LENGTH", waterfallTotalLength);

        sendEvent(EventType.EVENT_TYPE_WATERFALL_TOTAL_DEPTH,
                fullName,
                adUnitId,
                stringMap,
                intMap);
    }

    /**
     * Reports a failure of the tracking service through the same diagnostics path. If that send
     * also fails, onError only logs, so one failure does not trigger another report.
     */
    @Override
    public void trackTrackingServiceHttpError(@NonNull String fullName,
            @NonNull String instanceId,
            @NonNull String url,
            @NonNull String errorMessage,
            int statusCode) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("URL", url);
        stringMap.put("ERROR_MESSAGE", errorMessage);

        Map<String, Integer> intMap = new HashMap<>();
        intMap.put("STATUS_CODE", statusCode);

        sendEvent(EventType.EVENT_TYPE_TRACKING_SERVICE_HTTP_ERROR,
                fullName,
                instanceId,
                stringMap,
                intMap);
    }

    /**
     * The single path every event takes: gate on enabled, fill defaults, stamp common fields,
     * filter attributes, build, then post asynchronously. It returns immediately; delivery results
     * only reach the log.
     */
    public final void sendEvent(@NonNull EventType eventType,
            @Nullable String fullName,
            @Nullable String instanceId,
            @Nullable Map<String, String> strings,
            @Nullable Map<String, Integer> ints) {
        if (!enabled) {
            return;
        }

        // A null instance id becomes a fixed zero identifier, so the proto field is always
        // populated.
        instanceId = (instanceId == null) ? "00000000-0000-0000-0000-000000000000" : instanceId;

        // Each call generates a fresh random UUID event id and a current timestamp, so repeated
        // identical events remain distinct. The device info is fetched anew for make, network type
        // and model.
        DiagnosticEvents.DiagnosticsEvent.Builder builder =
                DiagnosticEvents.DiagnosticsEvent.newBuilder()
                        .setPlatform(platform)
                        .setDeviceMake(screenInfo.getDeviceInfo().make)
                        .setConnectionType(screenInfo.getDeviceInfo().toProtoDeviceInfo().getNetworkType())
                        .setDeviceModel(screenInfo.getDeviceInfo().model)
                        .setGameId(sessionInfo.getGameId())
                        .setInstallationId(sessionInfo.getInstallationId())
                        .setEventType(eventType)
                        .setTimestamp(Helpers.currentTimestamp())
                        .setInstanceId(instanceId)
                        .setEventId(UUID.randomUUID().toString())
                        .setContextId(serviceInfo.context.sessionId);

        // Generated protobuf string setters reject null, so fullName is set only when present.
        if (fullName != null) {
            builder.setFullName(fullName);
        }

        String gameName = sessionInfo.getInstallationId();
        if (gameName != null) {
            builder.setGameName(gameName);
        }

        // Removes null or empty values through the iterator, which is the way to delete during
        // iteration without a ConcurrentModificationException. This mutates the caller's map, so
        // an ERROR_MESSAGE of "" disappears, while the literal "null" written by addAdNetworkInfo
        // stays.
        if (strings != null) {
            Iterator<Map.Entry<String, String>> it = strings.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    it.remove();
                }
            }
            // After filtering, an all-empty map adds no string values at all.
            if (strings.size() > 0) {
                builder.putAllStringValues(strings);
            }
        }
        if (ints != null && ints.size() > 0) {
            builder.putAllIntValues(ints);
        }

        // Any exception from building, the casts, the hostname lookup or sendAsync is logged here,
        // so track methods never throw to their callers.
        try {
            DiagnosticEvents.DiagnosticsEvent event =
                    builder.build();
            String hostname = ((HostnameRegistry) config).hostnames.get(ServiceGroup.ServiceCategory.DIAGNOSTICS);
            ((HttpSender) eventSender).sendAsync(event.toByteArray(),
                    (hostname == null ? "" : hostname) + "/api/v2/diagnostic",
                    new HttpCallbacks.Callback() {
                        // Logs every response whatever its status code and closes it, because an
                        // OkHttp Response holds connection resources until closed.
                        @Override
                        public void onResponse(@NonNull Response response) {
                            MediationLogger.logFine("Diagnostic Event: " + eventType.toString());
                            response.close();
                        }

                        // The event is not retried; it is lost after this log line.
                        @Override
                        public void onError(@NonNull Exception e) {
                            MediationLogger.logFine("Failed to send Diagnostic Event: " + eventType.toString());
                        }
                    });
        } catch (Exception e) {
            MediationLogger.logErrorWithThrowable("Send Diagnostic Event Exception: ", e);
        }
    }

    /**
     * Only gates sending; trackAdapterNotFound still records keys while disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Synchronized so the contains-then-add on sentAdapterKeys cannot let two threads both report
     * the same key. For simple name "Foo" and network name "BAR", the key is "FooBAR", and later
     * calls with that pair return early.
     */
    @Override
    public synchronized void trackAdapterNotFound(@NonNull Class<?> clazz,
            @NonNull String message,
            @NonNull String instanceId,
            @NonNull AdNetwork adNetwork) {
        final String key = clazz.getSimpleName() + adNetwork.name();
        if (sentAdapterKeys.contains(key)) {
            return;
        }

        // The key is recorded before sendEvent checks enabled. A pair first seen while disabled is
        // therefore never reported, even after sending is re-enabled.
        sentAdapterKeys.add(key);

        Map<String, String> stringsMap = new HashMap<>();
        stringsMap.put("ADAPTER_INTERFACE", clazz.getSimpleName());
        addAdNetworkInfo(stringsMap, adNetwork);
        sendEvent(EventType.EVENT_TYPE_FAILED_TO_FIND_ADAPTER,
                message,
                instanceId,
                stringsMap,
                null);
    }

    /**
     * Adds three network fields to the map in place. The version lookup is skipped for a null
     * network, which gives "UNKNOWN" and the literal text "null" for both versions. A summary
     * getter returning null or empty would later be dropped by sendEvent's filter.
     */
    public final void addAdNetworkInfo(@NonNull Map<String, String> stringsMap,
            @Nullable final AdNetwork adNetwork) {
        AdapterSummary adapterSummary = null;
        if (adNetwork != null) {
            adapterSummary = MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(adNetwork);
        }

        stringsMap.put("AD_NETWORK_NAME",
                (adNetwork == null) ? "UNKNOWN" : TrackingReporter.toAdapterName(adNetwork));
        stringsMap.put("ADAPTER_VERSION",
                (adapterSummary == null) ? "null" : adapterSummary.getAdapterSDKVersion());
        stringsMap.put("AD_NETWORK_SDK_VERSION",
                (adapterSummary == null) ? "null" : adapterSummary.getAdNetworkSDKVersion());
    }

    /**
     * Density is stored as text because the int map cannot hold a fractional rate. Width and
     * height go into the int map, and orientation is stored by enum name.
     */
    public final void addScreenInfo(
            @NonNull final Map<String, String> stringsMap,
            @NonNull final Map<String, Integer> intsMap) {
        stringsMap.put("SCREEN_ORIENTATION", screenInfo.getScreenOrientation().name());
        stringsMap.put("PX_CONVERSION_RATE", String.valueOf(screenInfo.getDensity()));
        intsMap.put("SCREEN_WIDTH", screenInfo.getScreenWidth());
        intsMap.put("SCREEN_HEIGHT", screenInfo.getScreenHeight());
    }
}
