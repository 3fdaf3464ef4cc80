package com.unity3d.services.identifiers;

import java.util.UUID;

/**
 * An id of this run of the app.
 */
public final class SessionId {
    public static final SessionId INSTANCE = new SessionId();

    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }
}
