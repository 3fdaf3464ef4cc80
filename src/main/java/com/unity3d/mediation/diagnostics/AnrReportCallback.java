package com.unity3d.mediation.diagnostics;

import kotlin.e.b.m;

import okhttp3.ab;

import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.HttpCallbacks;

public final class AnrReportCallback implements HttpCallbacks.Callback {
    @Override
    public void onError(Exception e) {
        m.d((Object)e, "e");
        MediationLogger.logFine(m.a("Exception while sending ANR event: ", (Object)e.getMessage()));
    }

    @Override
    public void onResponse(ab response) {
        m.d((Object)response, "response");
        MediationLogger.logFine("Unity Mediation ANR event sent.");
        response.close();
    }
}
