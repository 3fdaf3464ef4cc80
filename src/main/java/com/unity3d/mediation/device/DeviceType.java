/*
 * Device category stored in DetailedDeviceInfo; OTHER covers everything else.
 */
package com.unity3d.mediation.device;

public enum DeviceType {
    PHONE,
    TABLET,
    TV,
    OTHER,
}
