/*
 * Orientation categories; OTHER takes any unrecognised configuration value.
 */
package com.unity3d.mediation.device;

public enum ScreenOrientation {
    LANDSCAPE,
    PORTRAIT,
    OTHER
}
