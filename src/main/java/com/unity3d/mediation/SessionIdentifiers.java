/*
 * Reads the installation and session IDs from their singleton providers once, at construction, and
 * keeps them in final fields.
 */
package com.unity3d.mediation;

import com.unity3d.services.identifiers.InstallationId;
import com.unity3d.services.identifiers.SessionId;

public final class SessionIdentifiers {

    public final String installationId;
    public final String sessionId;

    public SessionIdentifiers() {
        installationId = InstallationId.INSTANCE.getId();
        sessionId = SessionId.INSTANCE.getId();
    }
}
