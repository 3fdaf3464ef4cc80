/*
 * Supplies display metrics, SDK and platform flags, cleartext policy, and basic or detailed device
 * snapshots.
 */
package com.unity3d.mediation.device;

public interface DeviceProvider {

    float getDensity();

    int getScreenHeight();

    boolean hasUnity();

    String getSdkVersion();

    int getScreenWidth();

    boolean isCleartextTrafficPermitted();

    ScreenOrientation getScreenOrientation();

    DeviceInfo getDeviceInfo();

    DetailedDeviceInfo getDetailedDeviceInfo();
}
