/*
 * Reasons SDK initialization can fail: an unknown cause or the network.
 */
package com.unity3d.mediation.errors;

public enum SdkInitializationError {
    UNKNOWN,
    NETWORK_ERROR
}
