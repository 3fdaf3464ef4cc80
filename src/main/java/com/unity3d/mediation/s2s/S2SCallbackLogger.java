/*
 * Logs at fine level whether an s2s callback event was sent, ignoring the exception and response
 * contents.
 */
package com.unity3d.mediation.s2s;

import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.HttpCallbacks;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;

public final class S2SCallbackLogger
        implements HttpCallbacks.Callback {

    public S2SCallbackLogger() {
    }

    @Override
    public void onError(Exception e) {
        // Throws on a null e, enforcing the non-null Kotlin parameter contract.
        Intrinsics.checkNotNullParameter(e, "e");
        MediationLogger.logFine("Failed to send an s2s callback event");
    }

    @Override
    public void onResponse(Response response) {
        // Any response counts as success; its status is not checked.
        Intrinsics.checkNotNullParameter(response, "response");
        MediationLogger.logFine("Successfully sent s2s callback event");
    }
}
