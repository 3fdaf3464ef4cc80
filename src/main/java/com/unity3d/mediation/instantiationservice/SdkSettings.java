package com.unity3d.mediation.instantiationservice;

import com.unity3d.mediation.SessionIdentifiers;

/**
 *
 * Holds the session identifiers used when building instantiation service requests.
 *
 */
public class SdkSettings {

    public final SessionIdentifiers context;

    public SdkSettings(final SessionIdentifiers context) {
        this.context = context;
    }
}
