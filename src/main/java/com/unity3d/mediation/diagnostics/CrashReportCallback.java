/*
 * Logs at fine level whether an asynchronous crash-report upload failed or succeeded; the failure
 * message leaves out the exception's details.
 */
package com.unity3d.mediation.diagnostics;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;

import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.HttpCallbacks;

public final class CrashReportCallback implements HttpCallbacks.Callback {
    @Override
    public void onError(Exception e) {
        Intrinsics.checkNotNullParameter(e, "e");
        MediationLogger.logFine("Failed to send Unity mediation crash report");
    }

    @Override
    public void onResponse(Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        MediationLogger.logFine("Unity Mediation crash report sent.");
        // Closes the response to release its connection and body.
        response.close();
    }
}
