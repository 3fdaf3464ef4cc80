/*
 * Runs the SDK in a Robolectric host and checks two diagnostic reporters against the host's fake
 * server. An ordinary exception thrown inside a task on the SDK executor must arrive as exactly
 * one execution-crash event, and a MediationException must not produce one. A main thread that
 * stops serving its looper must yield ANR-detected events and a single ANR report whose trace
 * names that thread. Each test starts from an initialized SDK and reads back what the server
 * received through events.
 */
package com.unity3d.mediation.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.unity3d.mediation.MediationSdkImpl;
import com.unity3d.mediation.TestHost;
import com.unity3d.mediation.anrmonitor.AnrMonitor;
import com.unity3d.mediation.exceptions.MediationException;
import com.unity3d.mediation.executor.CrashReportingExecutor;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;
import com.unity3d.mediation.tracking.v2.proto.EventType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CrashAndAnrTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        // the process lifecycle that a device's ProcessLifecycleOwnerInitializer provider starts
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        host = new TestHost();
        // Both tests rely on an initialized SDK, so setup fails at once unless initialization
        // reports complete.
        assertEquals("complete", host.initialize());
    }

    @After
    public void tearDown() {
        // to the background: the process lifecycle stops the ANR monitor
        host.controller.pause().stop();
        // Advances the main looper by a second so that work queued by the pause and stop runs
        // before the host is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.close();
    }

    @Test
    public void exceptionInSdkTaskSendsCrashReportButSdkExceptionDoesNot() {
        // The cast exposes the pool's completed-task count, which is used below to tell when the
        // first task has finished.
        CrashReportingExecutor executor = (CrashReportingExecutor) host.sdk.executorService;
        long done = executor.getCompletedTaskCount();
        executor.submit(() -> {
            throw new MediationException("own");
        });
        // Waiting for the MediationException task to finish before submitting the second keeps any
        // report it might send ahead of the one checked. The exact count of one below therefore
        // shows it sent none.
        TestHost.await(() -> executor.getCompletedTaskCount() > done);
        executor.submit(() -> {
            throw new IllegalStateException("boom");
        });
        // Polls until the fake server has received the crash event for the IllegalStateException.
        TestHost.await(() -> !events(EventType.EVENT_TYPE_EXECUTION_CRASH).isEmpty());
        List<DiagnosticsEvent> crashes = events(EventType.EVENT_TYPE_EXECUTION_CRASH);
        assertEquals(1, crashes.size());
        assertEquals(host.server.getGameId(), crashes.get(0).getAppId());
        assertEquals("boom", crashes.get(0).getStringTagsOrThrow("THROWABLE_MSG"));
        // The throwing lambda is defined in this class, so the sent stack trace must contain its
        // name.
        assertTrue(crashes.get(0).getStringTagsOrThrow("THROWABLE_STACK_TRACE").contains(getClass().getName()));
    }

    @Test
    public void blockedMainThreadSendsAnrEventsAndKeepingUpSendsNone() throws Exception {
        // the service's configuration has started a reporting monitor; this one only detects
        MediationSdkImpl sdk = host.sdk;
        // The report-sent event expected below therefore comes from the service's own monitor,
        // while this second monitor adds its own ANR-detected event.
        AnrMonitor detectingOnly = new AnrMonitor(new AnrReporter(false, sdk.hostnameRegistry, sdk.gameInfo,
                sdk.httpCallbacks, sdk.sdkSettings, sdk.deviceProvider));
        detectingOnly.start();
        try {
            // Waits 1.5 s past the ANR threshold. Having kept up that long, the main thread must
            // not yet have caused any ANR-detected event.
            long keptUpUntil = System.currentTimeMillis() + AnrMonitor.ANR_THRESHOLD_MILLIS + 1500;
            TestHost.await(() -> System.currentTimeMillis() > keptUpUntil);
            assertEquals(0, events(EventType.EVENT_TYPE_ANR_DETECTED).size());
            // From here the main thread only sleeps in 50 ms steps and never serves its looper,
            // which is what blocks it. The loop allows up to 20 s for two detections, one per
            // monitor, and at least one sent report.
            long deadline = System.currentTimeMillis() + 20000;
            while (events(EventType.EVENT_TYPE_ANR_DETECTED).size() < 2
                    || events(EventType.EVENT_TYPE_ANR_REPORT_SENT).isEmpty()) {
                assertTrue("no ANR reported", System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
            // A short grace period lets any extra event arrive, so the exact counts below catch
            // duplicates.
            Thread.sleep(300);
            assertEquals(2, events(EventType.EVENT_TYPE_ANR_DETECTED).size());
            List<DiagnosticsEvent> reports = events(EventType.EVENT_TYPE_ANR_REPORT_SENT);
            assertEquals(1, reports.size());
            JSONArray threads = new JSONObject(reports.get(0).getStringTagsOrThrow("ANR_TRACE")).getJSONArray("threadList");
            // The report lists the blocked main thread first, and under Robolectric that is this
            // test's own thread.
            JSONObject main = threads.getJSONObject(0);
            assertEquals(Thread.currentThread().getName(), main.getString("threadName"));
            assertTrue(main.getJSONArray("trace").toString().contains(getClass().getName()));
        } finally {
            detectingOnly.stop();
        }
    }

    private List<DiagnosticsEvent> events(EventType type) {
        // Filters everything the fake server has received by event type, reading the current list
        // anew on each call so it can be polled.
        return host.server.getDiagnosticEvents().stream().filter(e -> e.getEventType() == type).collect(Collectors.toList());
    }
}
