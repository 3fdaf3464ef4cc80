package com.unity3d.mediation.diagnostics;

import kotlin.e.b.m;

import okhttp3.ab;

import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.HttpCallbacks;

public final class CrashReportCallback implements HttpCallbacks.Callback {
    @Override
    public void onError(Exception e) {
        m.d((Object)e, "e");
        MediationLogger.logFine("Failed to send Unity mediation crash report");
    }

    @Override
    public void onResponse(ab response) {
        m.d((Object)response, "response");
        MediationLogger.logFine("Unity Mediation crash report sent.");
        response.close();
    }
}
