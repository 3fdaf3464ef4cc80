package com.unity3d.mediation.device;

/**
 * Categories for Connectivity types
 */
public enum ConnectivityType {
    CELLULAR,
    WIFI,
    OTHER,
}
