/*
 * Holds one ad network together with two version strings, for the adapter and for the network SDK,
 * in public final fields. It provides equality, hashing and a readable text form based on all
 * three values.
 */
package com.unity3d.mediation.mediationadapter;

import kotlin.jvm.internal.Intrinsics;

public final class AdapterSummary {
    public final AdNetwork adNetwork;
    public final String adapterSDKVersion;
    public final String adNetworkSDKVersion;

    public AdapterSummary(AdNetwork adNetwork, String adapterSDKVersion, String adNetworkSDKVersion) {
        // Each null argument is rejected with an exception naming it, so no field ever holds null
        // and hashCode can call the fields directly.
        Intrinsics.checkNotNullParameter(adNetwork, "adNetwork");
        Intrinsics.checkNotNullParameter(adapterSDKVersion, "adapterSDKVersion");
        Intrinsics.checkNotNullParameter(adNetworkSDKVersion, "adNetworkSDKVersion");
        this.adNetwork = adNetwork;
        this.adapterSDKVersion = adapterSDKVersion;
        this.adNetworkSDKVersion = adNetworkSDKVersion;
    }

    public final String getAdapterSDKVersion() {
        return adapterSDKVersion;
    }

    public final String getAdNetworkSDKVersion() {
        return adNetworkSDKVersion;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AdapterSummary)) return false;
        AdapterSummary adapterSummary = (AdapterSummary) other;
        // The network is compared by reference. Both version strings must be equal by value, and
        // all three checks must pass.
        if (adNetwork != adapterSummary.adNetwork) return false;
        if (!Intrinsics.areEqual(adapterSDKVersion, adapterSummary.adapterSDKVersion)) return false;
        if (!Intrinsics.areEqual(adNetworkSDKVersion, adapterSummary.adNetworkSDKVersion)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with the multiplier 31, so two summaries that are equal always
        // produce the same hash.
        return (adNetwork.hashCode() * 31 + adapterSDKVersion.hashCode()) * 31 + adNetworkSDKVersion.hashCode();
    }

    @Override
    public String toString() {
        return "AdapterSummary(adNetwork=" + adNetwork + ", adapterSDKVersion=" + adapterSDKVersion + ", adNetworkSDKVersion=" + adNetworkSDKVersion + ")";
    }
}
