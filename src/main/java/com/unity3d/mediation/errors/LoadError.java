/*
 * Why an ad load failed; unexpected throwables become UNKNOWN in BannerAdView.
 */
package com.unity3d.mediation.errors;

public enum LoadError {
    UNKNOWN,
    NETWORK_ERROR,
    NO_FILL,
    SDK_NOT_INITIALIZED,
    AD_UNIT_LOADING,
    AD_UNIT_SHOWING,
    TOO_MANY_LOAD_REQUESTS
}
