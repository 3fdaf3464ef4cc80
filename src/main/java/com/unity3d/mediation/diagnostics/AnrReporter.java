/*
 * Builds and sends ANR diagnostics. buildAnrTraceJson takes a snapshot of every live thread's
 * name, priority, state and flags as ThreadTrace records and writes them as a JSON object holding
 * a threadList array. Only the main thread and threads whose names start with the SDK prefix carry
 * stack frames. sendAnrEvent builds a protobuf DiagnosticsEvent from the device, game and session
 * services and adds any string tags it is given. It then posts the serialized bytes asynchronously
 * to the diagnostics host, and AnrReportCallback logs the outcome. The two methods share no state
 * beyond the injected services.
 */
package com.unity3d.mediation.diagnostics;

import android.os.Looper;

import com.unity3d.mediation.HostnameRegistry;
import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.device.DeviceProvider;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.SdkSettings;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.HttpCallbacks;
import com.unity3d.mediation.tracking.HttpSender;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents;
import com.unity3d.mediation.tracking.v2.proto.EventType;
import com.unity3d.mediation.tracking.v2.proto.Platform;
import com.unity3d.mediation.adunit.Helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnrReporter implements AnrReportable {
    public final boolean isEnabled;
    public final ServiceGroup hostUrlManager;
    public final GameInfo gameInfoService;
    public final HttpCallbacks httpClient;
    public final SdkSettings sessionManager;
    public final DeviceProvider deviceInfoService;
    /**
     * The constructor sets these to Android and the two ANR event types; sendAnrEvent takes its
     * event type as an argument instead of reading these fields.
     */
    public final Platform platform;
    public final EventType anrDetectedEventType;
    public final EventType anrReportSentEventType;

    /**
     * The main thread is always first in the list, followed by every other thread in the iteration
     * order of the Thread.getAllStackTraces map.
     */
    public final String buildAnrTraceJson() throws JSONException {
        List<ThreadTrace> threadTraceList = new ArrayList<>();
        // The main thread is taken from the main Looper so it can be listed first and then
        // recognised by identity in the loop below.
        Thread mainThread = Looper.getMainLooper().getThread();

        String mainThreadName = mainThread.getName();
        Intrinsics.checkNotNullExpressionValue(mainThreadName, "thread.name");
        int mainThreadPriority = mainThread.getPriority();
        String mainThreadState = mainThread.getState().name();
        boolean mainThreadIsAlive = mainThread.isAlive();
        boolean mainThreadDaemon = mainThread.isDaemon();
        boolean mainThreadInterrupted = mainThread.isInterrupted();
        StackTraceElement[] stackTraces = mainThread.getStackTrace();
        Intrinsics.checkNotNullExpressionValue(stackTraces, "thread.stackTrace");
        // Each frame becomes its StackTraceElement.toString() text, such as
        // com.example.Foo.bar(Foo.java:42), kept in order from the innermost call outward.
        ArrayList<String> stackTrace = new ArrayList<>(stackTraces.length);
        for (StackTraceElement stackTraceElement : stackTraces) {
            String string = stackTraceElement.toString();
            Intrinsics.checkNotNullExpressionValue(string, "it.toString()");
            stackTrace.add(string);
        }
        threadTraceList.add(
                new ThreadTrace(mainThreadName, mainThreadPriority, mainThreadState, mainThreadIsAlive, mainThreadDaemon, mainThreadInterrupted, stackTrace));
        // getAllStackTraces also contains the main thread, so it is skipped by reference to keep
        // it from being listed twice.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == mainThread) {
                continue;
            }
            StackTraceElement[] traces = entry.getValue();

            String name = thread.getName();
            Intrinsics.checkNotNullExpressionValue(name, "thread.name");
            int priority = thread.getPriority();
            String state = thread.getState().name();
            boolean isAlive = thread.isAlive();
            boolean isDaemon = thread.isDaemon();
            boolean interrupted = thread.isInterrupted();
            String threadName = thread.getName();
            Intrinsics.checkNotNullExpressionValue(threadName, "thread.name");
            List<String> stackTrace2;
            // Only the SDK's own threads report their stack traces
            if (StringsKt.startsWith(threadName, "unity-mediation-thread", false)) {
                Intrinsics.checkNotNullExpressionValue(traces, "stackTrace");
                ArrayList<String> newTraces2 = new ArrayList<>(traces.length);
                for (StackTraceElement stackTraceElement : traces) {
                    String string = stackTraceElement.toString();
                    Intrinsics.checkNotNullExpressionValue(string, "it.toString()");
                    newTraces2.add(string);
                }
                stackTrace2 = newTraces2;
            } else {
                // Other threads still appear with all their metadata, just with an empty trace
                // array.
                stackTrace2 = CollectionsKt.emptyList();
            }
            threadTraceList.add(new ThreadTrace(name, priority, state, isAlive, isDaemon, interrupted, stackTrace2));
        }

        Intrinsics.checkNotNullParameter(threadTraceList, "threadList");
        JSONObject anrTrace = new JSONObject();
        JSONArray threadList = new JSONArray();
        // Each ThreadTrace becomes one JSON object; the daemon flag is written under the key
        // isDemon, spelled as here, so readers of this JSON must use that key.
        for (int i = 0; i < threadTraceList.size(); i++) {
            ThreadTrace threadTrace = threadTraceList.get(i);
            JSONObject threadJson = new JSONObject();
            threadJson.put("threadName", threadTrace.threadName);
            threadJson.put("priority", threadTrace.priority);
            threadJson.put("state", threadTrace.state);
            threadJson.put("isAlive", threadTrace.isAlive);
            threadJson.put("isDemon", threadTrace.isDaemon);
            threadJson.put("interrupted", threadTrace.interrupted);
            JSONArray traceJson = new JSONArray();
            for (int j = 0; j < threadTrace.trace.size(); j++) {
                traceJson.put(threadTrace.trace.get(j));
            }
            threadJson.put("trace", traceJson);
            threadList.put(threadJson);
        }
        anrTrace.put("threadList", threadList);
        // The resulting shape is {"threadList":[{"threadName":..., "priority":..., "state":...,
        // "isAlive":..., "isDemon":..., "interrupted":..., "trace":[...]}, ...]}.
        String json = anrTrace.toString();
        Intrinsics.checkNotNullExpressionValue(json, "ANRTrace(threadTraces).toJson().toString()");
        return json;
    }

    /**
     * Values are read from the services at call time, so each event carries the current game id,
     * session id and timestamp and a fresh random UUID as its id. Exceptions raised while the
     * builder chain is set up happen before the try block and reach the caller. Exceptions from
     * build, serialisation, URL lookup or sending are logged instead.
     */
    public final void sendAnrEvent(EventType eventType, Map<String, String> tags) {
        DiagnosticEvents.DiagnosticsEvent.Builder use = DiagnosticEvents.DiagnosticsEvent.newBuilder().setPlatform(this.platform).setSdkVersion(this.deviceInfoService.getSdkVersion()).setDeviceInfo(this.deviceInfoService.getDeviceInfo().toProtoDeviceInfo()).setMadeWithUnity(this.deviceInfoService.hasUnity()).setAppId(this.gameInfoService.getGameId()).setAppVersion(this.gameInfoService.getAppVersion()).setEventType(eventType).setTimestamp(Helpers.currentTimestamp()).setConfigurationResponseInstanceId("00000000-0000-0000-0000-000000000000").setId(UUID.randomUUID().toString()).setSessionId(this.sessionManager.context.sessionId);
        // A null or empty tag map adds nothing; otherwise every entry is merged into the event's
        // string tags.
        if (tags != null && !tags.isEmpty()) {
            use.putAllStringTags(tags);
        }
        // The installation id goes into the game-name field, and only when non-null, because
        // protobuf builder setters throw on null.
        String gameName = this.gameInfoService.getInstallationId();
        if (gameName != null) {
            use.setGameName(gameName);
        }
        try {
            DiagnosticEvents.DiagnosticsEvent diagnosticsEvent = use.build();
            HttpCallbacks httpCallbacks = this.httpClient;
            byte[] byArray = diagnosticsEvent.toByteArray();
            ServiceGroup serviceGroup = this.hostUrlManager;
            ServiceGroup.ServiceCategory serviceCategory = ServiceGroup.ServiceCategory.DIAGNOSTICS;
            // The casts assume the concrete HostnameRegistry and HttpSender types; any other
            // implementation throws ClassCastException, which the catch below logs.
            String string = ((HostnameRegistry)serviceGroup).hostnames.get(serviceCategory);
            // Without a diagnostics hostname, the URL falls back to the bare path
            // /api/v2/diagnostic.
            if (string == null) {
                string = "";
            }
            String url = Intrinsics.stringPlus(string, "/api/v2/diagnostic");
            // sendAsync does not wait for the request; the outcome shows up only in the callback's
            // logging, so no result reaches the caller.
            AnrReportCallback anrReportCallback = new AnrReportCallback();
            ((HttpSender)httpCallbacks).sendAsync(byArray, url, anrReportCallback);
        } catch (Exception exception) {
            MediationLogger.logErrorWithThrowable("Exception while sending ANR event: ", exception);
        }
    }

    /**
     * Throws NullPointerException for any null service argument before any field is assigned.
     */
    public AnrReporter(boolean isEnabled, ServiceGroup hostUrlManager, GameInfo gameInfoService, HttpCallbacks httpClient, SdkSettings sessionManager, DeviceProvider deviceInfoService) {
        super();
        Intrinsics.checkNotNullParameter(hostUrlManager, "hostUrlManager");
        Intrinsics.checkNotNullParameter(gameInfoService, "gameInfoService");
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(sessionManager, "sessionManager");
        Intrinsics.checkNotNullParameter(deviceInfoService, "deviceInfoService");
        this.isEnabled = isEnabled;
        this.hostUrlManager = hostUrlManager;
        this.gameInfoService = gameInfoService;
        this.httpClient = httpClient;
        this.sessionManager = sessionManager;
        this.deviceInfoService = deviceInfoService;
        this.platform = Platform.PLATFORM_ANDROID;
        this.anrDetectedEventType = EventType.EVENT_TYPE_ANR_DETECTED;
        this.anrReportSentEventType = EventType.EVENT_TYPE_ANR_REPORT_SENT;
    }
}
