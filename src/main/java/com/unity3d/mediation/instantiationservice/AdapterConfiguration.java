/*
 * Immutable holder pairing an ad network name with its adapter's token, extra parameters, adapter
 * version and network SDK version. Fields are stored as passed, with no null checks. The extra map
 * is kept by reference, so later changes to that map show through.
 */
package com.unity3d.mediation.instantiationservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;

import java.util.Map;

/**
 * A header bidding token of an adapter, with what the configuration request sends beside it.
 */
public final class AdapterConfiguration {
    public final Enums.AdNetworkName adnetworkName;
    public final String token;
    public final Map<String, String> extra;
    public final String adNetworkAdapterVersion;
    public final String adNetworkSdkVersion;

    public AdapterConfiguration(Enums.AdNetworkName adnetworkName, String token, Map<String, String> extra,
                                String adNetworkAdapterVersion, String adNetworkSdkVersion) {
        this.adnetworkName = adnetworkName;
        this.token = token;
        this.extra = extra;
        this.adNetworkAdapterVersion = adNetworkAdapterVersion;
        this.adNetworkSdkVersion = adNetworkSdkVersion;
    }
}
