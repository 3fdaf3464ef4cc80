/*
 * Declares the diagnostic events sent by the mediation SDK. They cover SDK and adapter
 * initialization, instantiation service and tracking service errors, ad unit creation, loading and
 * showing, waterfall depth, banner view-hierarchy changes, header bidding tokens and rewards.
 * Several ad-unit and banner events also take a TrackingParams holder, so extra key/value data can
 * travel with them. Apart from setEnabled, every method reports one event.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.AdState;
import com.unity3d.mediation.InitState;
import com.unity3d.mediation.errors.ErrorCode;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.errors.AdapterErrorType;
import com.unity3d.mediation.mediationadapter.errors.InitErrorType;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;
import com.unity3d.mediation.mediationadapter.errors.ShowErrorType;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;

import java.util.HashMap;
import java.util.Map;

public interface EventTracker {

    /**
     * Mutable holder for extra event data: both maps start empty and are final, so callers fill
     * them in place before passing the holder to a track method.
     */
    class TrackingParams {
        public final Map<String, String> stringValues = new HashMap<>();
        public final Map<String, Integer> intValues = new HashMap<>();
    }

    void trackSdkInitializationFailed(String className, String errorMessage);

    void trackInstantiationServiceHttpError(String fullAdapterName, String errorOrWarning, int code);

    void trackUserRewarded(String fullAdapterName, String instanceId, AdNetwork adNetwork, String rewardType, String rewardAmount);

    void trackAdUnitLoad(AdFormat format, String adUnitId, int countTotal, int countUnloaded, TrackingParams tracking);

    void trackWaterfallTotalDepth(String fullName, String adUnitId, String waterfallId, int waterfallTotalLength);

    void trackWaterfallLoadedDepth(String fullName, String adUnitId, String waterfallId, int waterfallTotalLength, int waterfallLoadedDepth);

    /**
     * Carries the SDK-level LoadError, whereas trackAdapterLoadFailed carries the adapter's own
     * LoadErrorType.
     */
    void trackAdUnitLoadFailed(AdFormat format, String adUnitId, String lineItemId, LoadError errorCode, long timeLoadStart, TrackingParams tracking);

    void trackBannerRefreshCalled(String fullAdapterName, String instanceId, AdState state, TrackingParams tracking);

    void trackBannerRemovedFromViewHierarchy(String fullAdapterName, String instanceId, AdNetwork adNetwork, Enums.UsageType usageType, AdState state, TrackingParams tracking);

    void trackTrackingServiceHttpError(String fullName, String instanceId, String url, String errorMessage, int statusCode);

    void trackHeaderBiddingTokenSucceeded(String fullAdapterName, AdNetwork adNetwork, long elapsedTimeMs, InitState initializationState);

    void trackAdUnitCreated(AdFormat format, String adUnitId, TrackingParams tracking);

    void trackAdUnitShow(AdFormat format, String adUnitId, String lineItemId, AdNetwork adNetwork, Enums.UsageType usageType, long timeLoadStart);

    void trackAdUnitLoaded(AdFormat adFormat, String fullName, String adUnitId, AdNetwork adNetwork, String lineItemId, Enums.UsageType usageType, long timeLoadStart, TrackingParams tracking);

    /**
     * Takes the SDK ErrorCode; trackAdapterShowFailed below takes the adapter's ShowErrorType
     * instead.
     */
    void trackShowFailed(AdFormat format, String adUnitId, String instanceId, String lineItemId, AdNetwork adNetwork, Enums.UsageType usageType, ErrorCode errorCode, String errorMessage);

    void trackAdapterShowFailed(AdFormat format, String fullAdapterName, String instanceId, String lineItemId, AdNetwork adNetwork, Enums.UsageType usageType, ShowErrorType errorCode, String errorMessage);

    void trackAdapterLoadFailed(String fullName, AdFormat format, String lineItemId, String adUnitId, AdNetwork adNetwork, LoadErrorType errorCode, String errorMessage, long timeLoadStart, TrackingParams tracking);

    /**
     * Initialization events pass adapter parameters as a plain string map rather than a
     * TrackingParams holder.
     */
    void trackAdapterInitializationCalled(String className, AdNetwork adNetwork, Map<String, String> params, Enums.UsageType usageType);

    void trackAdapterInitializationFailed(String adapterName, AdNetwork adNetwork, Map<String, String> params, long initTimeMs, String errorMessage, AdapterErrorType errorCode);

    void trackAdapterInitializationSucceeded(String adapterName, AdNetwork adNetwork, Map<String, String> params, long initTimeMs);

    /**
     * Header bidding token events report the adapter's InitState and the elapsed time in
     * milliseconds along with the outcome.
     */
    void trackHeaderBiddingTokenFailed(String className, AdNetwork adNetwork, InitState initializationState, InitErrorType error, String errorMessage, long elapsedTimeMs);

    void trackAdapterNotFound(Class<?> clazz, String message, String instanceId, AdNetwork adNetwork);

    void trackBannerAttachedToViewHierarchy(String fullAdapterName, AdNetwork adNetwork, Enums.UsageType usageType, AdState state, TrackingParams tracking);

    void trackInstantiationServiceParseFailed(String fullAdapterName);

    void trackInitializationCalled(String message);

    /**
     * This banner event names its holder parameter params, while the other banner events call it
     * tracking.
     */
    void trackBannerAdapterDestroyed(String fullName, String instanceId, String lineItemId, Enums.UsageType usageType, AdNetwork adNetwork, AdState state, TrackingParams params);

    void trackBannerClicked(String fullAdapterName, String instanceId, AdNetwork adNetwork, Enums.UsageType usageType, String lineItemId, TrackingParams tracking);

    /**
     * The only method here that does not report an event.
     */
    void setEnabled(boolean enabled);
}
