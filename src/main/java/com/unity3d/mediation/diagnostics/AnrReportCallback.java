/*
 * Logs the result of an asynchronous ANR event upload at fine level: the exception message when
 * the upload fails, a short confirmation when it succeeds.
 */
package com.unity3d.mediation.diagnostics;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;

import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.HttpCallbacks;

public final class AnrReportCallback implements HttpCallbacks.Callback {
    @Override
    public void onError(Exception e) {
        Intrinsics.checkNotNullParameter(e, "e");
        MediationLogger.logFine(Intrinsics.stringPlus("Exception while sending ANR event: ", e.getMessage()));
    }

    @Override
    public void onResponse(Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        MediationLogger.logFine("Unity Mediation ANR event sent.");
        // Closes the response so its connection and body are released after a successful send.
        response.close();
    }
}
