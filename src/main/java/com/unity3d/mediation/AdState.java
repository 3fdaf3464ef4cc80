/*
 * Lifecycle states of an ad unit, from unloaded through loading and loaded to showing.
 */
package com.unity3d.mediation;

public enum AdState {
    UNLOADED,
    LOADING,
    LOADED,
    SHOWING
}
