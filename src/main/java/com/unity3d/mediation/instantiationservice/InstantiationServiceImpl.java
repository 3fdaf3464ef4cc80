/*
 * Builds protobuf initialization and ad-unit configuration requests for the instantiation service,
 * sends their serialized bytes through a blocking HTTP sender and parses the protobuf reply. Both
 * paths read the game and installation ids from the game info, resolve the base URL from the
 * hostname registry, and turn the consent map into permission statuses with the shared converter
 * at the end. On failure each path reports to the event tracker and throws an IOException naming
 * the URL and cause. Configuration requests also carry device, platform, advertising id and
 * adapter data, and first wait out a per-key backoff kept in the shared attempt counter, which 404
 * replies grow and successes clear.
 */
package com.unity3d.mediation.instantiationservice;

import com.google.protobuf.InvalidProtocolBufferException;
import com.unity3d.mediation.AttemptCounter;
import com.unity3d.mediation.HostnameRegistry;
import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.advertising.AdvertisingIdSource;
import com.unity3d.mediation.device.DetailedDeviceInfo;
import com.unity3d.mediation.device.DeviceProvider;
import com.unity3d.mediation.device.ScreenOrientation;
import com.unity3d.mediation.exceptions.MediationException;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.HttpCallbacks;
import com.unity3d.mediation.tracking.HttpSender;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import okhttp3.Response;

/**
 * Holds only final collaborators set once in the constructor; the one piece of state that changes
 * across calls lives inside backoffCache.
 */
public class InstantiationServiceImpl implements InstantiationService {
    /**
     * Start of every thrown error message; each method appends the URL, " failed due to " and the
     * caught exception's text.
     */
    private static final String SERVICE_REQUEST_FAILED_MESSAGE = "Request to ";

    public final GameInfo appInfo;
    public final ServiceGroup endpoints;
    public final HttpCallbacks requestSender;
    public final SdkSettings sdkSettings;
    public final EventTracker errorReporter;
    public final AdvertisingIdSource advertisingIdProvider;
    public final DeviceProvider deviceInfoProvider;
    /**
     * Maps an attempt key to a pair of attempt count and last-attempt time in epoch milliseconds;
     * reads here lock on this object.
     */
    public final AttemptCounter backoffCache;

    public InstantiationServiceImpl(
        GameInfo appInfo,
        ServiceGroup endpoints,
        HttpCallbacks requestSender,
        SdkSettings sdkSettings,
        EventTracker errorReporter,
        AdvertisingIdSource advertisingIdProvider,
        DeviceProvider deviceInfoProvider,
        AttemptCounter backoffCache
    ) {
        this.appInfo = appInfo;
        this.endpoints = endpoints;
        this.requestSender = requestSender;
        this.sdkSettings = sdkSettings;
        this.errorReporter = errorReporter;
        this.advertisingIdProvider = advertisingIdProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.backoffCache = backoffCache;
    }


    /**
     * Assembles the configuration request, waits out any backoff for this host and ad unit, then
     * sends it; returns the parsed reply or throws IOException after reporting the failure.
     */
    @Override
    public Sdk.ConfigurationResponse requestConfiguration(String adUnitId, String bundleId, ArrayList<AdapterConfiguration>
            adapterConfigurations, Map<ConsentRegulation, ConsentStatus> consent, boolean limitAdTracking) throws IOException{
        String gameId = appInfo.getGameId();
        String installationId = appInfo.getInstallationId();
        // Assumes endpoints is a HostnameRegistry, so any other ServiceGroup throws
        // ClassCastException; with no registered hostname the URL becomes the bare path
        // "/v1/waterfall".
        String baseUrl = ((HostnameRegistry) endpoints).hostnames.get(ServiceGroup.ServiceCategory.INSTANTIATION);
        if (baseUrl == null) {
            baseUrl = "";
        }
        String url = baseUrl + "/v1/waterfall";

        String errorMsg = SERVICE_REQUEST_FAILED_MESSAGE + url + " failed due to ";
        Sdk.ConfigurationRequest.PlatformInformation platformInformation = Sdk.ConfigurationRequest.PlatformInformation.newBuilder()
            .setAndroidInformation(
                Sdk.ConfigurationRequest.PlatformInformation.AndroidInformation.newBuilder()
                    .setUsesClearTextTraffic(deviceInfoProvider.isCleartextTrafficPermitted())
                    .build()
            )
            .build();

        Sdk.ConfigurationRequest.Builder requestBuilder = Sdk.ConfigurationRequest.newBuilder()
                .setAppId(gameId)
                .setAppVersion(appInfo.getAppVersion())
                .setPlatform(Enums.Platform.ANDROID)
                .setSessionId(sdkSettings.context.sessionId)
                .setSdkVersion("1.1.0");

        // A regulation missing from the map gives null here, which toPermissionStatus turns into
        // PERMISSION_STATUS_UNKNOWN.
        ConsentStatus ccpa = consent.get(ConsentRegulation.CCPA);
        ConsentStatus gdpr = consent.get(ConsentRegulation.GDPR);
        ConsentStatus piplAdPersonalization = consent.get(ConsentRegulation.PIPL_AD_PERSONALIZATION);
        ConsentStatus piplDataTransport = consent.get(ConsentRegulation.PIPL_DATA_TRANSPORT);

        Sdk.ConfigurationRequest.PrivacyInformation.LawConsent lawConsent = Sdk.ConfigurationRequest.PrivacyInformation.LawConsent.newBuilder()
                .setCcpa(toPermissionStatus(ccpa))
                .setGdpr(toPermissionStatus(gdpr))
                .setPiplPersonalization(toPermissionStatus(piplAdPersonalization))
                .setPiplSharingOutsideChina(toPermissionStatus(piplDataTransport))
                .build();

        Sdk.ConfigurationRequest.PrivacyInformation.Builder privacyBuilder = Sdk.ConfigurationRequest.PrivacyInformation.newBuilder()
                .setLawConsent(lawConsent);

        String advertisingIdentifier = advertisingIdProvider.getAdvertisingId();
        //Only pass the ifa when ad tracking is not limited
        if (advertisingIdentifier != null && !limitAdTracking) {
            privacyBuilder.setIfa(advertisingIdentifier);
        }

        requestBuilder.setPrivacyInformation(privacyBuilder.build());

        //Set the ad unit id
        Sdk.ConfigurationRequest.Builder sdkBuilder = requestBuilder
                .setAdUnitId(adUnitId);

        DetailedDeviceInfo deviceInfo = deviceInfoProvider.getDetailedDeviceInfo();

        // Depends on the declaration order of the connectivity enum: ordinal 0 maps to cellular, 1
        // to Wi-Fi, any other to unknown, so reordering that enum silently changes what is sent.
        int connectivityOrdinal = deviceInfo.connectivityType.ordinal();
        Enums.NetworkType networkType = connectivityOrdinal != 0
                ? connectivityOrdinal != 1 ? Enums.NetworkType.NETWORK_TYPE_UNKNOWN : Enums.NetworkType.NETWORK_TYPE_WIFI
                : Enums.NetworkType.NETWORK_TYPE_CELLULAR;

        int deviceTypeOrdinal = deviceInfo.deviceType.ordinal();
        // Same ordinal rule for device type: 0 is phone, 1 tablet, 2 TV, anything higher unknown.
        Enums.DeviceType deviceType = deviceTypeOrdinal != 0
                ? deviceTypeOrdinal != 1
                ? deviceTypeOrdinal != 2 ? Enums.DeviceType.DEVICE_TYPE_UNKNOWN : Enums.DeviceType.DEVICE_TYPE_TV
                : Enums.DeviceType.DEVICE_TYPE_TABLET : Enums.DeviceType.DEVICE_TYPE_PHONE;

        ScreenOrientation screenOrientation = deviceInfo.screenOrientation;
        Enums.DeviceOrientation deviceOrientation;
        // Ordinal 0 is landscape and 1 portrait; a null orientation or any later ordinal is sent
        // as UNKNOWN_ORIENTATION.
        if (screenOrientation != null) {
            int orientationOrdinal = screenOrientation.ordinal();
            if (orientationOrdinal == 0) {
                deviceOrientation = Enums.DeviceOrientation.LANDSCAPE;
            } else if (orientationOrdinal == 1) {
                deviceOrientation = Enums.DeviceOrientation.PORTRAIT;
            } else {
                deviceOrientation = Enums.DeviceOrientation.UNKNOWN_ORIENTATION;
            }
        } else {
            deviceOrientation = Enums.DeviceOrientation.UNKNOWN_ORIENTATION;
        }

        Sdk.ConfigurationRequest.DeviceInformation.Builder builder = Sdk .ConfigurationRequest.DeviceInformation
                .newBuilder()
                .setMake(deviceInfo.make)
                .setModel(deviceInfo.model)
                .setApiLevel(String.valueOf(deviceInfo.apiLevel))
                .setOsVersion(deviceInfo.osVersion)
                .setNetworkType(networkType)
                .setDisplayHeightPx(deviceInfo.screenHeight)
                .setDisplayWidthPx(deviceInfo.screenWidth)
                .setUserAgent(deviceInfo.userAgent)
                .setLanguage(deviceInfo.language)
                .setDeviceType(deviceType)
                .setDeviceOrientation(deviceOrientation);

        Sdk.ConfigurationRequest.DeviceInformation deviceInformation = builder.build();

        Sdk.ConfigurationRequest.Builder builder1 = sdkBuilder.setDeviceInformation(deviceInformation)
                .setPlatformInformation(platformInformation);
        // Null and empty bundle ids are both skipped, leaving the field unset.
        if(bundleId != null && !bundleId.isEmpty() ) {
            builder1.setBundleId(bundleId);
        }

        // A null list omits adapter configs entirely, while an empty list runs the loop zero times
        // and adds none.
        if(adapterConfigurations != null) {
            ArrayList<Sdk.ConfigurationRequest.AdapterConfiguration> adapterConfigList =
                    new ArrayList<>();
            for (AdapterConfiguration config: adapterConfigurations) {
                Sdk.ConfigurationRequest.AdapterConfiguration
                        adapter = Sdk.ConfigurationRequest.AdapterConfiguration.newBuilder()
                        .setAdnetworkName(config.adnetworkName)
                        .setAdNetworkSdkVersion(config.adNetworkSdkVersion)
                        .setAdNetworkAdapterVersion(config.adNetworkAdapterVersion)
                        .setToken(config.token)
                        .putAllExtra(config.extra)
                        .build();

                adapterConfigList.add(adapter);
            }

            builder1.addAllAdapterConfigs(adapterConfigList);
        }

        if(installationId != null ){
            builder1.setInstallationId(installationId);
        }
        Sdk.ConfigurationRequest request = builder1.build();

        // The key joins base URL and ad unit id, so each ad unit on each host keeps its own
        // backoff.
        String attemptKey = baseUrl + adUnitId;
        long delayMillis;
        // The delay grows with the number of attempts recorded for this key, less the time since the last one
        synchronized (backoffCache) {
            Pair<Integer, Long> attempt = backoffCache.attemptsByKey.get(attemptKey);
            if (attempt == null) {
                delayMillis = 0L;
            } else {
                int attemptCount = attempt.getFirst();
                // Delay is 2^attempts seconds, capped at 30, minus the time since the last
                // attempt, floored at zero; for example 3 attempts give 8000 ms, and if the last
                // was 3000 ms ago the wait is 5000 ms, while 5 attempts give 32 seconds capped to
                // 30000 ms.
                delayMillis = Math.max(0L,
                        TimeUnit.SECONDS.toMillis(kotlin.ranges.RangesKt.coerceAtMost((long) Math.pow(2.0, attemptCount), 30L))
                        - (System.currentTimeMillis() - attempt.getSecond()));
            }
        }

        Response response = null;
        if(delayMillis > 0) {
            MediationLogger.logInfo("Load for " + adUnitId + " has been queued " +
                "with a " + delayMillis  + " ms delay.");
        }
        try {
            // The sleep runs outside the synchronized block so other threads can read the counter
            // meanwhile; a zero delay returns at once.
            Thread.sleep(delayMillis);
            byte[] requestBytes = request.toByteArray();
            response = ((HttpSender) requestSender).sendBlocking(requestBytes, url, 3, 60000L);
            if (response == null) {
                throw new IOException("Configuration http response was null.");
            }

            // string() reads the whole failure body into the message, so the server's reply shows
            // up in the final IOException text.
            if (!response.isSuccessful() && response.body() != null) {
                throw new IOException("Instantiation Service configuration request failed " +
                        "with http status code " + response.code() + " and server response: " + response.body().string());
            }
            // Clears the backoff once the status check passes and before parsing, so a later parse
            // failure still leaves the counter reset.
            backoffCache.resetAttempts(attemptKey);

            return Sdk.ConfigurationResponse.parseFrom(response.body().bytes());
        } catch (InvalidProtocolBufferException e) {
            errorMsg += e;
            errorReporter.trackInstantiationServiceParseFailed(adUnitId);
        } catch (IOException e) {
            errorMsg += e;
            if (response != null) {
                errorReporter.trackInstantiationServiceHttpError(adUnitId, url, response.code());
                // Only a 404 grows the backoff; other status codes and null responses are reported
                // but leave the counter unchanged.
                if(response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    backoffCache.recordAttempt(attemptKey);
                }
            }else{
                // Status 0 marks a failure with no response object at all.
                errorReporter.trackInstantiationServiceHttpError(adUnitId, url, 0);
            }
        } catch (InterruptedException e){
            MediationLogger.logErrorWithThrowable("Instantiation Service thread was interrupted ", e);
            // Restores the interrupt flag; execution then falls through to the final throw, whose
            // message has no cause text appended.
            Thread.currentThread().interrupt();
        } finally {
            if (response != null) {
                // Runs on every exit, including the successful return, so the response is closed
                // after its body has been read.
                response.close();
            }
        }

        // Reached only after a caught failure, since the success path returns from inside the try
        // block.
        throw new IOException(errorMsg);
    }



    /**
     * Sends one initialization request with app, session, consent and installation data, with no
     * device data and no backoff; returns the parsed reply or throws.
     */
    @Override
    public Sdk.InitializationResponse initialize(Map<ConsentRegulation,
            ConsentStatus> consent) throws IOException {
        String gameId = appInfo.getGameId();
        String installationId = appInfo.getInstallationId();

        // Fails before any URL is built or request sent when the game id is null or empty.
        if (gameId == null || gameId.isEmpty() ){
            String message = "Game id is empty. Please make sure a valid id is passed.";
            throw new MediationException.SpecificMediationException(message);
        }

        // Same ClassCastException precondition and relative-path fallback as the configuration
        // request.
        String baseUrl = ((HostnameRegistry) endpoints).hostnames.get(ServiceGroup.ServiceCategory.INSTANTIATION);
        if (baseUrl == null) {
            baseUrl="";
        }
        String url = baseUrl + "/v1/initialize";

        // Construct the first part of the exception message we may throw
        String errorMsg = SERVICE_REQUEST_FAILED_MESSAGE + url + " failed due to ";

        Sdk.InitializationRequest.Builder builder = Sdk.InitializationRequest.newBuilder()
            .setAppId(gameId)
            .setPlatform(Enums.Platform.ANDROID)
            .setSessionId(sdkSettings.context.sessionId)
            .setSdkVersion("1.1.0");


        ConsentStatus ccpa = consent.get(ConsentRegulation.CCPA);
        ConsentStatus gdpr = consent.get(ConsentRegulation.GDPR);
        ConsentStatus piplAdPersonalization = consent.get(ConsentRegulation.PIPL_AD_PERSONALIZATION);
        ConsentStatus piplDataTransport = consent.get(ConsentRegulation.PIPL_DATA_TRANSPORT);
        Sdk.InitializationRequest.PrivacyInformation.LawConsent lawConsent = Sdk.InitializationRequest.PrivacyInformation.LawConsent.newBuilder()
                .setCcpa(toPermissionStatus(ccpa))
                .setGdpr(toPermissionStatus(gdpr))
                .setPiplPersonalization(toPermissionStatus(piplAdPersonalization))
                .setPiplSharingOutsideChina(toPermissionStatus(piplDataTransport))
                .build();

        Sdk.InitializationRequest.PrivacyInformation privacyInformation = Sdk.InitializationRequest.PrivacyInformation.newBuilder()
                .setLawConsent(lawConsent).build();

        builder.setPrivacyInformation(privacyInformation);
        if(installationId != null ){
            builder.setInstallationId(installationId);
        }
        Response response = null;
        try {
            byte[] requestBytes = builder.build().toByteArray();
            // Unlike the configuration path, nothing is delayed or recorded here, so repeated
            // failures retry immediately.
            response = ((HttpSender) requestSender).sendBlocking(requestBytes, url, 3, 60000L);
            if (response == null) {
                throw new IOException("Configuration http response was null.");
            }

            if (!response.isSuccessful() && response.body() != null) {
                throw new IOException("Instantiation Service initialization request failed with " +
                        "http status code " + response.code() + " and server response: " + response.body().string());
            }

            return Sdk.InitializationResponse.parseFrom(response.body().bytes());
        } catch (InvalidProtocolBufferException e) {
            errorMsg += e;
            // Reporting uses a fixed identifier in place of an ad unit id, since initialization
            // has none.
            errorReporter.trackInstantiationServiceParseFailed("00000000-0000-0000-0000-000000000000");
        } catch (IOException e) {
            errorMsg += e;
            if (response != null) {
                // Status 0 stands for a missing response, matching the configuration path.
                errorReporter.trackInstantiationServiceHttpError("00000000-0000-0000-0000-000000000000", url, response.code());
            }else{
                errorReporter.trackInstantiationServiceHttpError("00000000-0000-0000-0000-000000000000", url, 0);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

        throw new IOException(errorMsg);
    }

    /**
     * Maps GIVEN to given and DENIED to refused; null and every other status become unknown, so a
     * missing consent entry and an undecided one are sent the same way.
     */
    public final Enums.PermissionStatus toPermissionStatus(ConsentStatus status) {
        if(status == null)
            return Enums.PermissionStatus.PERMISSION_STATUS_UNKNOWN;

        switch (status){
            case GIVEN: return Enums.PermissionStatus.PERMISSION_STATUS_GIVEN;
            case DENIED: return Enums.PermissionStatus.PERMISSION_STATUS_REFUSED;
            default:
                return Enums.PermissionStatus.PERMISSION_STATUS_UNKNOWN;
        }

    }
}
