/*
 * Holds an immutable device snapshot and converts it into the DiagnosticsEvent DeviceInfo protobuf
 * used for diagnostic tracking. Every field is set once in the constructor; toProtoDeviceInfo
 * copies them into a builder and maps the connectivity enum onto NetworkType.
 */
package com.unity3d.mediation.device;

import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents;
import com.unity3d.mediation.tracking.v2.proto.NetworkType;

public class DeviceInfo {

    public DeviceInfo(
            String make,
            String model,
            int apiLevel,
            String osVersion,
            ConnectivityType deviceConnectivityType) {
        this.make = make;
        this.model = model;
        this.apiLevel = apiLevel;
        this.osVersion = osVersion;
        this.connectivityType = deviceConnectivityType;
    }

    public final String make;
    public final String model;
    public final int apiLevel;
    public final String osVersion;
    public final ConnectivityType connectivityType;

    public final DiagnosticEvents.DiagnosticsEvent.DeviceInfo toProtoDeviceInfo() {
        // The proto stores API level as text, so an apiLevel of 30 becomes "30".
        DiagnosticEvents.DiagnosticsEvent.DeviceInfo.Builder deviceBuilder = DiagnosticEvents.DiagnosticsEvent.DeviceInfo.newBuilder()
                .setMake(make)
                .setModel(model)
                .setApiLevel(String.valueOf(apiLevel))
                .setOsVersion(osVersion);

        // A null connectivityType throws NullPointerException here; CELLULAR and WIFI map
        // directly, while OTHER and any other constant produce NETWORK_TYPE_UNKNOWN.
        switch (connectivityType) {
            case CELLULAR:
                return deviceBuilder.setNetworkType(NetworkType.NETWORK_TYPE_CELLULAR).build();
            case WIFI:
                return deviceBuilder.setNetworkType(NetworkType.NETWORK_TYPE_WIFI).build();
            case OTHER:
                // Fall through to default
            default:
                return deviceBuilder.setNetworkType(NetworkType.NETWORK_TYPE_UNKNOWN).build();
        }
    }
}
