package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

public interface AdEventReporter {
    void start();

    void startSession(TrackingConfig config, String source, String method, int error);

    void startAdEvent(String source, AdNetwork network, TrackingConfig config, String method, String type, Enums.UsageType usageType, int error);

    void startAttribute(String key, String value);

    void stop();

    void endSession(TrackingConfig config, String source, String method, int error);

    void endAdEvent(String source, AdNetwork network, TrackingConfig config, String method, String type, Enums.UsageType usageType, int error);

    void endAttribute(String key, String value);

    void flush();

    void clickAdEvent(String source, AdNetwork network, TrackingConfig config, String method, String type, Enums.UsageType usageType, int error);

    void clearAttribute(String key, String value);

    void removeAttribute(String key, String value);

    void failAdEvent(String source, AdNetwork network, TrackingConfig config, String method, String type, Enums.UsageType usageType, int error);

    void setAttribute(String key, String value);

    void completeAdEvent(String source, AdNetwork network, TrackingConfig config, String method, String type, Enums.UsageType usageType, int error);

    void skipAdEvent(String source, AdNetwork network, TrackingConfig config, String method, String type, Enums.UsageType usageType, int error);

    void rewardAdEvent(String source, AdNetwork network, TrackingConfig config, String method, String type, Enums.UsageType usageType, int error);

    void expireAdEvent(String source, AdNetwork network, TrackingConfig config, String method, String type, Enums.UsageType usageType, int error);
}
