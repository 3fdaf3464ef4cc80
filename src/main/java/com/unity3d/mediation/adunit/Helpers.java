/*
 * Static helpers that link the mediation layers. Two timing helpers read Android's
 * elapsed-realtime clock. A factory chooses between a test instantiator and the networked
 * instantiation service. Two converters map enums to the proto and adapter enums by ordinal
 * position. Two version lookups feed toAdapterNetwork into the MediationAdaptersManager singleton.
 * The class keeps no state of its own.
 */
package com.unity3d.mediation.adunit;

import com.google.protobuf.Timestamp;
import com.unity3d.mediation.AttemptCounter;
import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.advertising.AdvertisingIdSource;
import com.unity3d.mediation.device.DeviceProvider;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.InstantiationServiceImpl;
import com.unity3d.mediation.instantiationservice.SdkSettings;
import com.unity3d.mediation.instantiationservice.TestAdInstantiator;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.HttpCallbacks;

public final class Helpers {

    // MARK: SDK Related

    /**
     * Get the time from start until now
     * @param from Should be based on {@link android.os.SystemClock#elapsedRealtime}
     */
    public static long elapsedSince(long from) {
        // A start of 0 is treated as unset and yields 0 rather than the whole uptime; for example,
        // from=5000 with the clock at 8200 gives 3200 ms.
        return from == 0L ? 0L : android.os.SystemClock.elapsedRealtime() - from;
    }

    /**
     * Get the current elapsed realtime
     */
    public static long elapsedRealtime() {
        return android.os.SystemClock.elapsedRealtime();
    }

    /**
     * When testing is true this returns a TestAdInstantiator built from gameInfo alone and ignores
     * every other argument; otherwise each call builds the networked implementation with its own
     * new AttemptCounter, so attempt counts are never shared between instances.
     */
    public static InstantiationService createInstantiator(GameInfo gameInfo,
                                                          ServiceGroup serviceGroup,
                                                          HttpCallbacks httpCallbacks,
                                                          SdkSettings sdkSettings,
                                                          EventTracker eventTracker,
                                                          boolean testing,
                                                          AdvertisingIdSource advertisingIdSource,
                                                          DeviceProvider deviceProvider) {
        if (testing) {
            return new TestAdInstantiator(gameInfo);
        }
        return new InstantiationServiceImpl(
                gameInfo,
                serviceGroup,
                httpCallbacks,
                sdkSettings,
                eventTracker,
                advertisingIdSource,
                deviceProvider,
                new AttemptCounter());
    }


    /**
     * Convert the tracking AdFormat into the AdUnitFormat of the instantiation service
     */
    public static Enums.AdUnitFormat toProtoFormat(com.unity3d.mediation.tracking.v2.proto.AdFormat format) {
        // Cases are ordinals of the tracking AdFormat enum
        switch (format.ordinal()) {
            // Because matching is by ordinal, reordering the tracking enum silently changes this
            // mapping; ordinal 0 and any unlisted ordinal fall to UNRECOGNIZED.
            case 3:
                return Enums.AdUnitFormat.BANNER;
            case 1:
                return Enums.AdUnitFormat.REWARDED;
            case 2:
                return Enums.AdUnitFormat.INTERSTITIAL;
            default:
                return Enums.AdUnitFormat.UNRECOGNIZED;
        }
    }

    /**
     * Convert the Ad Network used during the mediation session to the Adapter Network enum
     */
    public static AdNetwork toAdapterNetwork(Enums.AdNetworkName network) {
        // Null is handled before the switch because calling ordinal() on null would throw;
        // ordinals past 9 map to UNKNOWN.
        if (network == null) return AdNetwork.UNKNOWN;

        // Cases are ordinals of Enums.AdNetworkName
        switch (network.ordinal()) {
            case 0:
                return AdNetwork.ADMOB;
            case 1:
                return AdNetwork.FACEBOOK;
            case 2:
                return AdNetwork.UNITY;
            case 3:
                return AdNetwork.MOPUB;
            case 4:
                return AdNetwork.ADCOLONY;
            case 5:
                return AdNetwork.IRONSOURCE;
            case 6:
                return AdNetwork.APPLOVIN;
            case 7:
                return AdNetwork.VUNGLE;
            case 8:
                return AdNetwork.MINTEGRAL;
            case 9:
                return AdNetwork.SNAPCHAT;
            default:
                return AdNetwork.UNKNOWN;
        }
    }

    /**
     * Get the current time
     */
    public static Timestamp currentTimestamp() {
        // Splits wall-clock milliseconds into whole seconds and a nanosecond remainder. For
        // example, 12345 ms gives 12 seconds and 345 ms, stored as 345000000 nanos, which stays
        // below one second.
        long currentTime = System.currentTimeMillis();
        long seconds = currentTime / 1000L;
        return Timestamp.newBuilder()
                .setSeconds(seconds)
                .setNanos((int)((currentTime - seconds * 1000L) * 1000000L))
                .build();
    }

    /**
     * Get the adapter version for the network that was part of a mediation session
     */
    public static String getAdapterVersion(Enums.AdNetworkName network) {
        // The network passes through toAdapterNetwork first, so null and unmapped names are looked
        // up as UNKNOWN; "N/A" is returned whenever the manager returns no summary.
        AdapterSummary adapter = MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(toAdapterNetwork(network));
        return adapter == null ? "N/A" : adapter.getAdapterSDKVersion();
    }

    /**
     * Get the ad network SDK version for the network that was part of a mediation session
     */
    public static String getAdNetworkSdkVersion(Enums.AdNetworkName network) {
        // Same lookup as getAdapterVersion, but it reports the network SDK's version instead of
        // the adapter's.
        AdapterSummary adapter = MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(toAdapterNetwork(network));
        return adapter == null ? "N/A" : adapter.getAdNetworkSDKVersion();
    }
}
