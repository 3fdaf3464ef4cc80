/*
 * Show failure kinds; asShowError maps an adapter ShowErrorType by matching constant name, and
 * valueOf throws IllegalArgumentException when no constant matches.
 */
package com.unity3d.mediation.errors;

import com.unity3d.mediation.mediationadapter.errors.ShowErrorType;

public enum ShowError {
    UNKNOWN,
    AD_NOT_LOADED,
    AD_NETWORK_ERROR,
    INVALID_ACTIVITY;

    public static ShowError asShowError(ShowErrorType errorType) {
        return valueOf(errorType.name());
    }
}
