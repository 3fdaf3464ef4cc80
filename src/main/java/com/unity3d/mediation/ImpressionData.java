/*
 * Holds one impression as public final fields copied one to one from a mutable Builder, so each
 * built instance stays fixed while the Builder can be refilled and built again. The caller sets
 * the Builder's public fields directly; its only setter turns an AdUnitFormat enum into that
 * constant's name. String fields left unset stay null and numeric ones stay 0, so readers of an
 * instance must expect nulls.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;

/**
 * Data of one ad impression, handed to the subscribers of {@link ImpressionEventPublisher}.
 */
public final class ImpressionData {
    public final String timestamp;
    public final String adUnitName;
    public final String adUnitId;
    public final String adUnitFormat;
    public final String impressionId;
    public final String revenueAccuracy;
    /**
     * Both revenue fields are copied exactly as the Builder holds them; neither is computed from
     * the other here.
     */
    public final double revenue;
    public final long revenueMicros;
    public final String adSourceName;
    public final String adId;
    public final String lineItemId;
    public final String lineItemName;
    public final String lineItemPriority;
    public final String networkName;
    public final String appVersion;
    public final String countryCode;
    public final String instanceId;

    /**
     * Package-private, so code outside this package gets instances only through Builder.build.
     */
    ImpressionData(Builder builder) {
        timestamp = builder.timestamp;
        adUnitName = builder.adUnitName;
        adUnitId = builder.adUnitId;
        adUnitFormat = builder.adUnitFormat;
        impressionId = builder.impressionId;
        revenueAccuracy = builder.revenueAccuracy;
        revenue = builder.revenue;
        revenueMicros = builder.revenueMicros;
        adSourceName = builder.adSourceName;
        adId = builder.adId;
        lineItemId = builder.lineItemId;
        lineItemName = builder.lineItemName;
        lineItemPriority = builder.lineItemPriority;
        networkName = builder.networkName;
        appVersion = builder.appVersion;
        countryCode = builder.countryCode;
        instanceId = builder.instanceId;
    }

    public static final class Builder {
        public String timestamp;
        public String adUnitName;
        public String adUnitId;
        public String adUnitFormat;
        public String impressionId;
        public String revenueAccuracy;
        public double revenue;
        public long revenueMicros;
        public String adSourceName;
        public String adId;
        public String lineItemId;
        public String lineItemName;
        public String lineItemPriority;
        public String networkName;
        public String appVersion;
        public String countryCode;
        public String instanceId;

        public Builder setAdUnitFormat(Enums.AdUnitFormat format) {
            // Stores the enum constant's name, for example the name of an INTERSTITIAL constant
            // becomes "INTERSTITIAL"; a null format throws NullPointerException.
            adUnitFormat = format.name();
            return this;
        }

        /**
         * Each call makes a new snapshot, so changing the Builder afterwards does not affect
         * instances already built.
         */
        public ImpressionData build() {
            return new ImpressionData(this);
        }
    }
}
