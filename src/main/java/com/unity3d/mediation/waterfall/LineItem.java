/*
 * Holds a fixed record of one waterfall line item: fill a Builder's public fields, then pass the
 * Builder to the constructor, which copies each field once. itemParameters is the same map object
 * as the Builder's, so entries put into the Builder's map after construction also appear here.
 */
package com.unity3d.mediation.waterfall;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

import java.util.HashMap;
import java.util.Map;

/**
 * One line item of a waterfall; handed to the load callback when it loads.
 */
public class LineItem {
    public final String lineItemId;
    public final AdNetwork adNetwork;
    public final double pubRev;
    public final long pubRevPerImpressionInMicros;
    public final String pubRevCurrency;
    public final Enums.RevenueAccuracy pubRevAccuracy;
    public final String lineItemName;
    public final Enums.LineItemPriorityType priorityType;
    public final Enums.UsageType usageType;
    public final Map<String, String> itemParameters;
    public final long loadTimeoutMillis;

    public LineItem(Builder builder) {
        this.lineItemId = builder.lineItemId;
        this.adNetwork = builder.adNetwork;
        this.pubRev = builder.pubRev;
        this.pubRevPerImpressionInMicros = builder.pubRevPerImpressionInMicros;
        this.pubRevCurrency = builder.pubRevCurrency;
        this.pubRevAccuracy = builder.pubRevAccuracy;
        this.lineItemName = builder.lineItemName;
        this.priorityType = builder.priorityType;
        this.usageType = builder.usageType;
        this.itemParameters = builder.itemParameters;
        this.loadTimeoutMillis = builder.loadTimeoutMillis;
    }

    /**
     * Unset fields keep Java defaults: references stay null and numbers stay 0. A LineItem built
     * from a fresh Builder therefore has a null network and a loadTimeoutMillis of 0.
     */
    public static class Builder {
        public String lineItemId;
        public AdNetwork adNetwork;
        public double pubRev;
        public long pubRevPerImpressionInMicros;
        public String pubRevCurrency;
        public Enums.RevenueAccuracy pubRevAccuracy;
        public String lineItemName;
        public Enums.LineItemPriorityType priorityType;
        public Enums.UsageType usageType;
        /**
         * The map is final and created up front, so parameters are added with put rather than
         * assigned, and it is never null.
         */
        public final Map<String, String> itemParameters = new HashMap<>();
        public long loadTimeoutMillis;
    }
}
