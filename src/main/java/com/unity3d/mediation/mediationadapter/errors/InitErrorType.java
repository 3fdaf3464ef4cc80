/*
 * Failure categories passed to InitListener.onInitializationFailed when initialization fails.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum InitErrorType {
    UNKNOWN,
    NO_TOKEN,
    AD_NETWORK_ERROR,
    AD_NETWORK_TIMED_OUT,
    AD_NETWORK_INITIALIZING,
    AD_NETWORK_FAILED_TO_INITIALIZE
}
