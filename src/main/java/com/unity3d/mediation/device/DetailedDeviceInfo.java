/*
 * Extends the basic device snapshot with screen size, user agent, language, device type and
 * orientation, all fixed at construction as public final fields.
 */
package com.unity3d.mediation.device;

public final class DetailedDeviceInfo extends DeviceInfo {

    public DetailedDeviceInfo(
            String make,
            String model,
            int apiLevel,
            String osVersion,
            ConnectivityType deviceConnectivityType,
            int screenWidth,
            int screenHeight,
            String userAgent,
            String language,
            DeviceType deviceType,
            ScreenOrientation deviceScreenOrientation) {
        // Only make, model, API level, OS version and connectivity reach the parent, so the
        // inherited toProtoDeviceInfo reports none of the extra fields set below.
        super(make, model, apiLevel, osVersion, deviceConnectivityType);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.userAgent = userAgent;
        this.language = language;
        this.deviceType = deviceType;
        this.screenOrientation = deviceScreenOrientation;
    }

    public final int screenWidth;
    public final int screenHeight;
    public final String userAgent;
    public final String language;
    public final DeviceType deviceType;
    public final ScreenOrientation screenOrientation;
}
