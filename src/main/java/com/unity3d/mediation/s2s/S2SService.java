/*
 * Groups five collaborators as public final fields: game info, a service group, SDK settings, HTTP
 * callbacks and a retry config. It has no behaviour of its own and is tagged through the
 * S2SComponent marker.
 */
package com.unity3d.mediation.s2s;

import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.SdkSettings;
import com.unity3d.mediation.retry.RetryConfig;
import com.unity3d.mediation.tracking.HttpCallbacks;

import kotlin.jvm.internal.Intrinsics;

public class S2SService implements S2SComponent {

    /**
     * Go by each field's declared type, since the field names do not match those types.
     */
    public final GameInfo gameInfoService;
    public final ServiceGroup serviceHostUrlManager;
    public final SdkSettings sessionManager;
    public final HttpCallbacks httpClient;
    public final RetryConfig retryManager;

    public S2SService(
            GameInfo gameInfoService,
            ServiceGroup serviceHostUrlManager,
            SdkSettings sessionManager,
            HttpCallbacks httpClient,
            RetryConfig retryManager
    ) {
        // Every null check runs before any field is set, so a null argument throws before any
        // field is assigned.
        Intrinsics.checkNotNullParameter(gameInfoService, "gameInfoService");
        Intrinsics.checkNotNullParameter(serviceHostUrlManager, "serviceHostUrlManager");
        Intrinsics.checkNotNullParameter(sessionManager, "sessionManager");
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(retryManager, "retryManager");
        this.gameInfoService = gameInfoService;
        this.serviceHostUrlManager = serviceHostUrlManager;
        this.sessionManager = sessionManager;
        this.httpClient = httpClient;
        this.retryManager = retryManager;
    }
}
