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

    class TrackingParams {
        public final Map<String, String> stringValues = new HashMap<>();
        public final Map<String, Integer> intValues = new HashMap<>();
    }

    void trackPair(String eventName, String value);

    void trackCount(String eventName, String status, int count);

    void trackAdapterInfo(String eventName, String adUnitId, AdNetwork adNetwork, String requestId, String bidderSessionId);

    void trackCounts(AdFormat adFormat, String eventName, int count1, int count2, TrackingParams params);

    void trackStringCount(String eventName, String adNetwork, String requestId, int count);

    void trackDimensionCounts(String eventName, String adUnitId, String requestId, int count1, int count2);

    void trackLoadError(AdFormat adFormat, String eventName, String adNetwork, LoadError loadError, long duration, TrackingParams params);

    void trackAdState(String eventName, String adNetwork, AdState toState, TrackingParams params);

    void trackAdStateUsage(String eventName, String adUnitId, AdNetwork adNetwork, Enums.UsageType usageType, AdState toState, TrackingParams params);

    void trackFourStrings(String eventName, String value1, String value2, String value3, int count);

    void trackTiming(String eventName, AdNetwork adNetwork, long duration, InitState initState);

    void trackSimple(AdFormat adFormat, String eventName, TrackingParams params);

    void trackUsage(AdFormat adFormat, String adUnitId, String requestId, AdNetwork adNetwork, Enums.UsageType usageType, long duration);

    void trackUsageDetail(AdFormat adFormat, String adUnitId, String requestId, AdNetwork adNetwork, String adId, Enums.UsageType usageType, long lifeTime, TrackingParams params);

    void trackFailure(AdFormat adFormat, String adUnitId, String requestId, String userId, AdNetwork adNetwork, Enums.UsageType usageType, ErrorCode errorCode, String status);

    void trackAdapterFailure(AdFormat adFormat, String adUnitId, String requestId, String userId, AdNetwork adNetwork, Enums.UsageType usageType, ShowErrorType showErrorType, String status);

    void trackFullEvent(String eventName, AdFormat adFormat, String adUnitId, String requestId, AdNetwork adNetwork, LoadErrorType errorType, String errorDetails, long duration, TrackingParams trackingParams);

    void trackUsageParams(String eventName, AdNetwork adNetwork, Map<String, String> params, Enums.UsageType usageType);

    void trackWithParamsDetail(String eventName, AdNetwork adNetwork, Map<String, String> params, long duration, String error, AdapterErrorType errorType);

    void trackWithParams(String eventName, AdNetwork adNetwork, Map<String, String> params, long duration);

    void trackMediation(String eventName, AdNetwork adNetwork, InitState initState, InitErrorType errorType, String errorDetails, long duration);

    void trackClassEvent(Class<?> clazz, String method, String status, AdNetwork adNetwork);

    void trackStateChange(String eventName, AdNetwork adNetwork, Enums.UsageType usageType, AdState toState, TrackingParams params);

    void trackMessage(String message);

    void trackError(String errorMessage);

    void trackFullStateEvent(String eventName, String adUnitId, String requestId, Enums.UsageType usageType, AdNetwork adNetwork, AdState toState, TrackingParams params);

    void trackUsageWithDetail(String eventName, String requestId, AdNetwork adNetwork, Enums.UsageType usageType, String adId, TrackingParams params);

    void setEnabled(boolean enabled);
}
