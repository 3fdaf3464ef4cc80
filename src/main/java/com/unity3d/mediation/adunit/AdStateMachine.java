package com.unity3d.mediation.adunit;

import com.unity3d.mediation.AdState;
import com.unity3d.mediation.logger.MediationLogger;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Class to track ad state and prevent invalid state transitions.
 */
public final class AdStateMachine {
    public final String adUnitId;
    public final AtomicReference<AdState> state;

    public AdStateMachine(String adUnitId) {
        this.adUnitId = adUnitId;
        this.state = new AtomicReference<>(AdState.UNLOADED);
    }

    /**
     * Updates the current state of the ad.
     */
    public void setState(AdState state) {
        this.state.set(state);
    }

    /**
     * Get the current state of the ad
     */
    public AdState getState() {
        return state.get();
    }

    /**
     * Attempt to transition the AdUnit to the loading state from the unloaded state
     * @throws AdStateException exception for the reason load cannot be called at this time
     */
    public void load() throws AdStateException {
        if (state.compareAndSet(AdState.UNLOADED, AdState.LOADING)) {
            return;
        }

        String errorMessage = "AdUnit with adUnitId: " + adUnitId;

        AdState currentState = state.get();
        if (currentState == AdState.LOADING) {
            errorMessage = "You cannot call load on a currently loading ad. " + errorMessage + " is currently being loaded.";
        } else if (currentState == AdState.SHOWING) {
            errorMessage = "You cannot call load on a currently showing ad. " + errorMessage + " is currently showing.";
        } else if (currentState == AdState.LOADED) {
            errorMessage += " has already loaded.";
        } else {
            errorMessage += " cannot be loaded";
        }

        MediationLogger.logError(errorMessage);
        throw new AdStateException(currentState, errorMessage);
    }

    /**
     * Attempt to transition the AdUnit to the showing state from the loaded state
     * @throws AdStateException exception for the reason show cannot be called at this time
     */
    public void show() throws AdStateException {
        if (state.compareAndSet(AdState.LOADED, AdState.SHOWING)) {
            return;
        }

        String errorMessage = "Ad with adUnitId: " + adUnitId;
        AdState currentState = state.get();
        if (currentState == AdState.LOADING) {
            errorMessage = "Cannot show a loading ad unit. " + errorMessage + " is currently loading.";
        } else if (currentState == AdState.SHOWING) {
            errorMessage += " is already showing. You cannot call show on it again.";
        } else if (currentState == AdState.UNLOADED) {
            errorMessage = "Must load AdUnit before showing. " + errorMessage + " is currently not loaded.";
        } else {
            errorMessage += " cannot be shown";
        }

        MediationLogger.logError(errorMessage);
        throw new AdStateException(currentState, errorMessage);
    }
}
