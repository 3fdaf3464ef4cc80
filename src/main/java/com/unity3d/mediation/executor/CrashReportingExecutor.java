/*
 * Fixed-size thread pool that passes every task failure to an ExceptionReporter. Threads come from
 * NamedThreadFactory, and afterExecute finds the failure either in the thrown Throwable or, for
 * Future-wrapped tasks, in the future's stored outcome.
 */
package com.unity3d.mediation.executor;

import com.unity3d.mediation.diagnostics.ExceptionReporter;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class CrashReportingExecutor extends ThreadPoolExecutor {

    public final ExceptionReporter reporter;

    public CrashReportingExecutor(
            int threadCount,
            ExceptionReporter crashReporting
    ) {
        // Equal core and maximum sizes with an unbounded queue keep the pool at threadCount
        // threads; extra tasks wait in the queue.
        super(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory());
        Intrinsics.checkNotNullParameter(crashReporting, "crashReporting");
        this.reporter = crashReporting;
    }

    @Override
    public void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);

        Throwable t = throwable;
        // Tasks sent through submit are wrapped in a future that stores its exception instead of
        // throwing, so throwable is null here; get() on the finished future rethrows the error as
        // ExecutionException.
        if (t == null && runnable instanceof Future<?>) {
            try {
                ((Future<?>) runnable).get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt(); // ignore/reset
            }
        }
        if (t != null) {
            reporter.reportException(t);
        }
    }
}
