package com.unity3d.mediation.device;

public enum ScreenOrientation {
    LANDSCAPE,
    PORTRAIT,
    OTHER;

    // Companion holder without members
    public static final Marker marker = new Marker();
    public static final class Marker {}
}
