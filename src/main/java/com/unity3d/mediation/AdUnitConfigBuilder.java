/*
 * Converts a configuration response into a WaterfallConfig. build() copies the response's
 * waterfall id, turns each configured line item into a LineItem in response order, and wraps both
 * in a new WaterfallConfig. The constructor only stores the response. build() replaces the shared
 * builder field on every call, so repeated calls start from an empty builder and do not pile up
 * line items.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.adunit.Helpers;
import com.unity3d.mediation.waterfall.LineItem;
import com.unity3d.mediation.waterfall.WaterfallConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdUnitConfigBuilder {
  public final Sdk.ConfigurationResponse configurationResponse;
  public WaterfallConfig.Builder builder;

  public AdUnitConfigBuilder(Sdk.ConfigurationResponse response) {
    this.configurationResponse = response;
    builder = new WaterfallConfig.Builder();
  }

  public WaterfallConfig build() {
    builder = new WaterfallConfig.Builder();

    // With a null response the id stays null and the list stays empty, so build() still returns a
    // WaterfallConfig with no line items.
    String waterfallId = null;
    if (configurationResponse != null) {
      Sdk.ConfigurationResponse.Waterfall waterfall = configurationResponse.getAdUnit().getWaterfall();
      if (waterfall != null) {
        waterfallId = waterfall.getWaterfallId();
      }
    }
    builder.waterfallId = waterfallId;

    List<LineItem> lineItems = new ArrayList<>();

    if (configurationResponse != null) {
      Sdk.ConfigurationResponse.AdUnit adUnit = configurationResponse.getAdUnit();
      if (adUnit != null) {
        for (Sdk.ConfigurationResponse.LineItem cfgLineItem :
                adUnit.getWaterfall().getLineItemsList()) {

          LineItem.Builder lineItemBuilder = new LineItem.Builder();
          if (configurationResponse != null) {
            lineItemBuilder.lineItemId = cfgLineItem.getLineItemId();
            // The network value is mapped through Helpers.toAdapterNetwork rather than stored as
            // it arrives.
            lineItemBuilder.adNetwork = Helpers.toAdapterNetwork(cfgLineItem.getAdNetwork());
            lineItemBuilder.pubRev = cfgLineItem.getPubRev();
            lineItemBuilder.pubRevPerImpressionInMicros = cfgLineItem.getPubRevPerImpressionInMicros();
            lineItemBuilder.pubRevCurrency = cfgLineItem.getPubRevCurrency();
            lineItemBuilder.pubRevAccuracy = cfgLineItem.getPubRevAccuracy();
            lineItemBuilder.lineItemName = cfgLineItem.getLineItemName();
            lineItemBuilder.priorityType = cfgLineItem.getLineItemPriorityType();
            lineItemBuilder.usageType = cfgLineItem.getLineItemUsageType();

            Map<String, String> itemParameters = cfgLineItem.getItemParametersMap();
            // Entries from the response's parameter map are copied into the builder's own map.
            lineItemBuilder.itemParameters.putAll(itemParameters);
            long lineItemTimeout = cfgLineItem.getLoadTimeoutInMilliseconds();
            // 0 means no timeout set:
            if (lineItemTimeout == 0) {
              // For example, a configured 0 becomes 30_000 ms (30 seconds), while a configured
              // 5_000 is kept unchanged.
              lineItemTimeout = 30_000L;
            }
            lineItemBuilder.loadTimeoutMillis = lineItemTimeout;
          }

          LineItem lineItem = new LineItem(lineItemBuilder);
          lineItems.add(lineItem);
        }
      }
    }

    // Line items are gathered in a local list first and then appended in one step, which keeps the
    // response order.
    builder.lineItems.addAll(lineItems);

    return new WaterfallConfig(builder);
  }
}
