/*
 * Turns throwables into crash diagnostics. reportException skips MediationException instances and
 * reduces the throwable to a message and a newline-joined stack trace, replacing either one with
 * N/A when it is empty. It passes both to sendCrashReport, which builds a protobuf
 * DiagnosticsEvent with device, game and session details and the two texts as string tags. That
 * event is posted asynchronously to the diagnostics host, and CrashReportCallback logs the
 * outcome. Exceptions raised during reporting are logged rather than thrown back to the caller of
 * reportException.
 */
package com.unity3d.mediation.diagnostics;

import com.unity3d.mediation.HostnameRegistry;
import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.device.DeviceProvider;
import com.unity3d.mediation.exceptions.MediationException;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.SdkSettings;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.HttpCallbacks;
import com.unity3d.mediation.tracking.HttpSender;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents;
import com.unity3d.mediation.tracking.v2.proto.EventType;
import com.unity3d.mediation.tracking.v2.proto.Platform;
import com.unity3d.mediation.adunit.Helpers;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public class CrashReporter implements ExceptionReporter {
    public final ServiceGroup hostUrlManager;
    public final GameInfo gameInfoService;
    public final HttpCallbacks httpClient;
    public final SdkSettings sessionManager;
    public final DeviceProvider deviceInfoService;
    public final Platform platform;
    /**
     * Always the execution-crash type, set in the constructor.
     */
    public final EventType eventType;

    /**
     * When called directly, this skips the MediationException filter and the N/A substitution; a
     * null message or stack trace then makes putStringTags throw outside the try block.
     */
    public final void sendCrashReport(String errorMsg, String stackTrace) {
        DiagnosticEvents.DiagnosticsEvent.Builder use = DiagnosticEvents.DiagnosticsEvent.newBuilder().setPlatform(platform).setSdkVersion(deviceInfoService.getSdkVersion()).setDeviceInfo(deviceInfoService.getDeviceInfo().toProtoDeviceInfo()).setMadeWithUnity(deviceInfoService.hasUnity()).setAppId(gameInfoService.getGameId()).setAppVersion(gameInfoService.getAppVersion()).setEventType(eventType).setTimestamp(Helpers.currentTimestamp()).setConfigurationResponseInstanceId("00000000-0000-0000-0000-000000000000").setId(UUID.randomUUID().toString()).setSessionId(sessionManager.context.sessionId)
                .putStringTags("THROWABLE_MSG", errorMsg).putStringTags("THROWABLE_STACK_TRACE", stackTrace);
        Intrinsics.checkNotNullExpressionValue(use, "newBuilder()\n                .setPlatform(this.platform)\n                .setSdkVersion(this.deviceInfoService.sdkVersion)\n                .setDeviceInfo(this.deviceInfoService.deviceInfoData.asDiagnosticEventDeviceInfo())\n                .setMadeWithUnity(this.deviceInfoService.isMadeWithUnity)\n                .setAppId(gameInfoService.gameId)\n                .setAppVersion(gameInfoService.appVersion)\n                .setEventType(this.eventType)\n                .setTimestamp(TimeUtils.getCurrentTime())\n                .setConfigurationResponseInstanceId(Definitions.DEFAULT_CONFIGURATION_RESPONSE_ID)\n                .setId(UUID.randomUUID().toString())\n                .setSessionId(this.sessionManager.sessionId)\n                .putStringTags(THROWABLE_MSG, errorMsg) // error msg\n                .putStringTags(THROWABLE_STACK_TRACE, stackTrace)");
        // The installation id goes into the game-name field only when non-null, because protobuf
        // setters throw on null.
        String gameName = gameInfoService.getInstallationId();
        if (gameName != null) {
            use.setGameName(gameName);
        }
        try {
            DiagnosticEvents.DiagnosticsEvent diagnosticsEvent2 = use.build();
            HttpCallbacks httpCallbacks = httpClient;
            byte[] byArray = diagnosticsEvent2.toByteArray();
            ServiceGroup serviceGroup = hostUrlManager;
            ServiceGroup.ServiceCategory serviceCategory = ServiceGroup.ServiceCategory.DIAGNOSTICS;
            // The casts assume HostnameRegistry and HttpSender; a missing diagnostics hostname
            // leaves only the path /api/v2/diagnostic as the URL.
            String string2 = ((HostnameRegistry)serviceGroup).hostnames.get(serviceCategory);
            if (string2 == null) {
                string2 = "";
            }
            String url = Intrinsics.stringPlus(string2, "/api/v2/diagnostic");
            // The send does not block; its result is only logged by the callback.
            CrashReportCallback crashReportCallback = new CrashReportCallback();
            ((HttpSender)httpCallbacks).sendAsync(byArray, url, crashReportCallback);
        } catch (Exception exception) {
            MediationLogger.logErrorWithThrowable("Exception while sending Unity Mediation crash report: ", exception);
        }
    }

    /**
     * A null service argument throws NullPointerException before any field is set.
     */
    public CrashReporter(ServiceGroup hostUrlManager, GameInfo gameInfoService, HttpCallbacks httpClient, SdkSettings sessionManager, DeviceProvider deviceInfoService) {
        super();
        Intrinsics.checkNotNullParameter(hostUrlManager, "hostUrlManager");
        Intrinsics.checkNotNullParameter(gameInfoService, "gameInfoService");
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(sessionManager, "sessionManager");
        Intrinsics.checkNotNullParameter(deviceInfoService, "deviceInfoService");
        this.hostUrlManager = hostUrlManager;
        this.gameInfoService = gameInfoService;
        this.httpClient = httpClient;
        this.sessionManager = sessionManager;
        this.deviceInfoService = deviceInfoService;
        this.platform = Platform.PLATFORM_ANDROID;
        this.eventType = EventType.EVENT_TYPE_EXECUTION_CRASH;
    }

    @Override
    public void reportException(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        // The SDK's own exceptions are not reported
        if (throwable instanceof MediationException) {
            return;
        }
        // All the work below, including sendCrashReport, runs inside this try, so exceptions
        // raised while reporting are logged rather than thrown to the caller.
        try {
            String string = throwable.getMessage();
            String errorMsg = null;
            // A null message is treated like an empty one and ends up as N/A.
            if (string == null) {
                string = "";
            }
            StringBuilder stackTraceBuilder = new StringBuilder();
            StackTraceElement[] stackTraceElementArray = throwable.getStackTrace();
            Intrinsics.checkNotNullExpressionValue(stackTraceElementArray, "throwable.stackTrace");
            // Each frame's text is followed by a newline, so frames a and b give a, newline, b,
            // newline; the throwable's cause is not included.
            for (StackTraceElement stackTraceElement : stackTraceElementArray) {
                stackTraceBuilder.append(stackTraceElement + "\n");
            }
            String string2 = stackTraceBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(string2, "stackTraceBuilder.toString()");
            // errorMsg is reused as scratch: first it holds the message or N/A, which is copied to
            // message, then the stack text or N/A, which is copied to stackTrace.
            if (string.length() == 0) {
                errorMsg = "N/A";
            } else {
                errorMsg = string;
            }
            String message = errorMsg;
            if (string2.length() == 0) {
                errorMsg = "N/A";
            } else {
                errorMsg = string2;
            }
            String stackTrace = errorMsg;
            this.sendCrashReport(message, stackTrace);
        } catch (Exception exception) {
            MediationLogger.logErrorWithThrowable("Exception while sending Unity Mediation crash report: ", exception);
        }
    }
}
