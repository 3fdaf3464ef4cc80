package com.unity3d.mediation;

/**
 * Possible states of an adapters initialization.
 */
public enum InitState {
    // The adapter has not been initialized
    UNINITIALIZED,
    // The adapter is initializing
    INITIALIZING,
    // The adapter has been initialized.
    INITIALIZED,
    // Initialization failed.
    FAILED
}
