package com.unity3d.mediation.waterfall;

import java.util.ArrayList;
import java.util.List;

/**
 * The line items of an ad unit's waterfall, in the order they are tried.
 */
public class WaterfallConfig {
    public final String waterfallId;
    public final List<LineItem> lineItems;

    public WaterfallConfig(Builder builder) {
        this.waterfallId = builder.waterfallId;
        this.lineItems = builder.lineItems;
    }

    public static class Builder {
        public String waterfallId;
        public final List<LineItem> lineItems = new ArrayList<>();
    }
}
