/*
 * Single-method callback that receives a Throwable; CrashReportingExecutor hands it each task
 * failure.
 */
package com.unity3d.mediation.diagnostics;

public interface ExceptionReporter {
    public void reportException(Throwable throwable);
}
