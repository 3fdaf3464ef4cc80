/*
 * Where SDK initialization stands; UNINITIALIZED before any SDK instance exists.
 */
package com.unity3d.mediation;

public enum InitializationState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED
}
