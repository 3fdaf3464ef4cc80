/*
 * Acts as a LifecycleEventObserver: ON_START starts a daemon watchdog thread and ON_STOP
 * interrupts it. Both calls synchronize on the monitor, so only one watchdog runs between a start
 * and its stop. The watchdog posts a latch countdown to the main Handler and waits up to
 * ANR_THRESHOLD_MILLIS. On a timeout it reports and then waits without limit for that same tick,
 * sleeping TICK_INTERVAL_MILLIS between ticks.
 */
package com.unity3d.mediation.anrmonitor;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.unity3d.mediation.diagnostics.AnrReporter;
import com.unity3d.mediation.logger.MediationLogger;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Watches the main thread while the app is in the foreground: a tick posted to the main Looper that has not run
 * within the ANR threshold is reported once per blocked period through the AnrReporter.
 */
public final class AnrMonitor implements LifecycleEventObserver {
    public static final long ANR_THRESHOLD_MILLIS = 5000L;
    public static final long TICK_INTERVAL_MILLIS = 1000L;

    public final AnrReporter anrReporter;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Thread watchdog;

    public AnrMonitor(AnrReporter anrReporter) {
        this.anrReporter = anrReporter;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            start();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stop();
        }
    }

    public synchronized void start() {
        if (watchdog != null) {
            return;
        }
        watchdog = new Thread(this::watch, "unity-mediation-anr-monitor");
        // Daemon, so a running watchdog never keeps the process alive on its own.
        watchdog.setDaemon(true);
        watchdog.start();
    }

    public synchronized void stop() {
        if (watchdog != null) {
            watchdog.interrupt();
            // Clearing the field lets a later start create a fresh thread; the old one exits when
            // the interrupt breaks its await or sleep.
            watchdog = null;
        }
    }

    private void watch() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                CountDownLatch tick = new CountDownLatch(1);
                mainHandler.post(tick::countDown);
                // Example: if the main thread is blocked for 12 s, this await gives up at 5 s and
                // reports. The next await returns once the tick runs at about 12 s, then the
                // thread sleeps 1 s before posting again.
                if (!tick.await(ANR_THRESHOLD_MILLIS, TimeUnit.MILLISECONDS)) {
                    report();
                    // Waits for the blocked period to end so it is not reported again; an
                    // interrupt from stop also ends this wait.
                    tick.await();
                }
                Thread.sleep(TICK_INTERVAL_MILLIS);
            }
        } catch (InterruptedException ignored) {
            // stopped
        }
    }

    private void report() {
        // The detected event is always sent, while the trace follows only when reporting is
        // enabled. A JSONException is logged rather than thrown, so the watchdog keeps running.
        anrReporter.sendAnrEvent(anrReporter.anrDetectedEventType, null);
        if (anrReporter.isEnabled) {
            try {
                anrReporter.sendAnrEvent(anrReporter.anrReportSentEventType,
                        Collections.singletonMap("ANR_TRACE", anrReporter.buildAnrTraceJson()));
            } catch (JSONException e) {
                MediationLogger.logErrorWithThrowable("Exception while building ANR report: ", e);
            }
        }
    }
}
