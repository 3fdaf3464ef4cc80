package com.unity3d.mediation.adunit;

import com.unity3d.mediation.AdState;

/**
 * Thrown when the ad is in a state that does not allow the requested transition.
 */
public final class AdStateException extends Exception {
    public final AdState state;
    public final String detail;

    public AdStateException(AdState state, String detail) {
        super(detail);
        this.state = state;
        this.detail = detail;
    }
}
