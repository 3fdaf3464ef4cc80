/*
 * Bundles what one ad load needs about its ad unit: the tracking format, unit and bundle
 * identifiers, consent states per regulation, a PII-scrubbing flag, optional event extras and the
 * factory that builds loaders. The constructor rejects null for each reference argument except
 * eventExtras, then derives the instantiation format from the tracking format via
 * Helpers.toProtoFormat. equals and hashCode treat the seven constructor values as a value object;
 * the derived format is left out, which stays consistent because it follows from the tracking
 * format.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.adunit.Helpers;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfall.LoaderFactory;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AdObjectData<T> {

    /**
     * @see AdFormat
     **/
    public final AdFormat trackingFormat;

    /**
     * @see Enums.AdUnitFormat
     **/
    public final Enums.AdUnitFormat instantiationFormat;

    /**
     * Tracking information that identifies the ad unit.
     **/
    public final String adUnitId;

    /**
     * Information about the game / bundle currently active.
     **/
    public final String bundleId;

    /**
     *
     * @see ConsentRegulation
     * @see ConsentStatus
     */
    public final Map<ConsentRegulation, ConsentStatus> privacyInformation;

    public final boolean scrubPii;

    /**
     * May be null: it is the only reference argument not null-checked, and hashCode maps null to
     * 0.
     */
    public final EventTracker.TrackingParams eventExtras;

    public final LoaderFactory<T> adapterFactory;

    public AdObjectData(
        AdFormat trackingAdUnitFormat,
        String adUnitId,
        String bundleId,
        Map<ConsentRegulation, ? extends ConsentStatus> privacyInformation,
        boolean scrubPii,
        EventTracker.TrackingParams eventExtras,
        LoaderFactory<T> adapterFactory) {

        // Each check throws NullPointerException naming the parameter, so a bad argument fails at
        // construction rather than on first use.
        Intrinsics.checkNotNullParameter(trackingAdUnitFormat, "trackingAdUnitFormat");
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(bundleId, "bundleId");
        Intrinsics.checkNotNullParameter(privacyInformation, "privacyInformation");
        Intrinsics.checkNotNullParameter(adapterFactory, "adapterFactory");

        this.trackingFormat = trackingAdUnitFormat;
        this.adUnitId = adUnitId;
        this.bundleId = bundleId;
        // The cast only narrows the wildcard type; the field refers to the caller's own map
        // instance.
        this.privacyInformation = (Map<ConsentRegulation, ConsentStatus>) privacyInformation;
        this.scrubPii = scrubPii;
        this.eventExtras = eventExtras;
        this.adapterFactory = adapterFactory;

        Enums.AdUnitFormat format = Helpers.toProtoFormat(trackingAdUnitFormat);
        // Throws if the helper returns null, so instantiationFormat is never null once
        // construction succeeds.
        Intrinsics.checkNotNullExpressionValue(format, "getInstantiationAdUnitFormat(trackingAdUnitFormat)");
        this.instantiationFormat = format;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof AdObjectData)) {
            return false;
        } else {
            AdObjectData other = (AdObjectData)o;
            // Enum values are singletons, so comparing by reference is enough here.
            if(this.trackingFormat != other.trackingFormat) {
                return false;
            } else if(!Intrinsics.areEqual(this.adUnitId, other.adUnitId)) {
                return false;
            } else if(!Intrinsics.areEqual(this.bundleId, other.bundleId)) {
                return false;
            } else if(!Intrinsics.areEqual(this.privacyInformation, other.privacyInformation)) {
                return false;
            } else if(this.scrubPii != other.scrubPii) {
                return false;
            } else if(!Intrinsics.areEqual(this.eventExtras, other.eventExtras)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.adapterFactory, other.adapterFactory);
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.trackingFormat.hashCode();
        // A 31-multiplier chain over the fields in declaration order, matching equals; for example
        // format hash f, unit hash u and bundle hash b give (f*31+u)*31+b before privacy is folded
        // in.
        result = (result * 31 + this.adUnitId.hashCode()) * 31 + this.bundleId.hashCode();
        result = (result * 31 + this.privacyInformation.hashCode()) * 31;
        int scrubValue = this.scrubPii ? 1 : 0;
        // true contributes 1 and false 0 before the next multiply.
        int combined = (result + scrubValue) * 31;
        EventTracker.TrackingParams extras = this.eventExtras;
        // result is reused for the extras hash, which is 0 when eventExtras is null.
        result = extras == null ? 0 : extras.hashCode();
        return (combined + result) * 31 + this.adapterFactory.hashCode();
    }

    @Override
    public String toString() {
        return "AdObjectData(" +
                "trackingAdUnitFormat=" + this.trackingFormat + ", " +
                "adUnitId=" + this.adUnitId + ", " +
                "bundleId=" + this.bundleId + ", " +
                "privacyInformation=" + this.privacyInformation + ", " +
                "scrubPii=" + this.scrubPii + ", " +
                "eventExtras=" + this.eventExtras + ", " +
                "adapterFactory=" + this.adapterFactory + ')';
    }
}
