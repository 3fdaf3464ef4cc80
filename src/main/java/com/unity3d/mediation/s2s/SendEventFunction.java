/*
 * Function object that serializes one S2SEvent and sends it asynchronously to a fixed url through
 * the service's httpClient, passing the argument along as the response callback.
 */
package com.unity3d.mediation.s2s;

import com.unity3d.mediation.tracking.HttpCallbacks;
import com.unity3d.mediation.tracking.HttpSender;
import com.unity3d.mediation.s2s.v1.proto.S2SEvents;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Sends the serialized event to the url through the service's http client.
 */
public final class SendEventFunction extends Lambda implements Function1 {
    public final S2SService service;
    public final S2SEvents.S2SEvent event;
    public final String url;

    @Override
    public Object invoke(Object p1) {
        // Any argument that is not a callback throws ClassCastException here.
        HttpCallbacks.Callback callback = (HttpCallbacks.Callback)p1;
        ((HttpSender)this.service.httpClient).sendAsync(this.event.toByteArray(), this.url, callback);
        // Results arrive only through the callback.
        return Unit.INSTANCE;
    }

    public SendEventFunction(S2SService service, S2SEvents.S2SEvent event, String url) {
        // Arity 1 for the Lambda base.
        super(1);
        this.service = service;
        this.event = event;
        this.url = url;
    }
}
