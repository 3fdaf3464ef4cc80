/*
 * Loads an ad for one ad unit by running a waterfall of line items and reporting tracking events
 * on the way. load first reports that the waterfall was requested. It then builds a listener that
 * turns each line item result into tracking calls and hands the final outcome to the caller's
 * LoadCallback, and passes that listener to the waterfall runner. A loaded line item gives two
 * tracking calls before onLoaded. A failed line item is only reported; the caller hears of failure
 * only through onWaterfallFailed.
 */
package com.unity3d.mediation;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.tracking.AdEventReporter;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.TrackingConfig;
import com.unity3d.mediation.waterfall.AsyncWaterfallRunner;
import com.unity3d.mediation.waterfall.LineItem;
import com.unity3d.mediation.waterfall.WaterfallConfig;
import com.unity3d.mediation.waterfall.WaterfallListener;
import com.unity3d.mediation.waterfall.WaterfallRunner;

public class AdUnitLoader<A> implements AdLoader<A> {

  public final EventTracker eventTracker;
  public final AdEventReporter adEventReporter;
  /**
   * Must be an AsyncWaterfallRunner when load runs, because load casts it to that type before
   * starting the waterfall.
   */
  public final WaterfallRunner loadStarter;

  public AdUnitLoader(
          EventTracker eventTracker,
    AdEventReporter adEventReporter,
    WaterfallRunner loadStarter) {
    this.eventTracker = eventTracker;
    this.adEventReporter = adEventReporter;
    this.loadStarter = loadStarter;
  }

  @Override
  public void load(WaterfallConfig adLoadConfig,
          LoadCallback<A> loadCallback,
          AdObjectData<A> adData,
          TrackingConfig trackingConfig,
          String instantiationAdUnitId,
          long l,
          int adRequests) {
    // Sent before the waterfall starts, so the request event always comes before any line item
    // event for this load.
    adEventReporter.trackWaterfallRequested(trackingConfig,
            adData.adUnitId,
            instantiationAdUnitId,
            adRequests);

    WaterfallListener<A> listener = new WaterfallListener<A>() {
      @Override
      public void onLineItemLoaded(@NonNull A adObject,
              String id,
              @NonNull AdNetwork adNetwork,
              @NonNull LineItem lineItem, @NonNull Enums.UsageType usageType) {
        // Reports the network and usage type of the winning line item, together with the same
        // request count passed to load.
        adEventReporter.trackLineItemReceived(id, adNetwork, trackingConfig,
                adData.adUnitId,
                instantiationAdUnitId,
                usageType, adRequests);

        // Sent after the line item report and before the callback; the long parameter l goes into
        // this event unchanged.
        eventTracker.trackAdUnitLoaded(adData.trackingFormat,
                adData.adUnitId,
                trackingConfig.getInstanceId(),
                adNetwork,
                id,
                usageType,
                l,
                adData.eventExtras);

        // The caller receives both the ad object and the line item that produced it.
        loadCallback.onLoaded(adObject, lineItem);
      }

      @Override
      public void onLineItemFailed(String id,
              @NonNull AdNetwork adNetwork,
              @NonNull Enums.UsageType usageType) {
        // Only reported; the waterfall continues, and the caller is not told of single line item
        // failures.
        adEventReporter.trackLineItemRequestFailed(id,
                adNetwork,
                trackingConfig,
                adData.adUnitId,
                instantiationAdUnitId,
                usageType, adRequests);
      }

      @Override
      public void onWaterfallFailed(String reason) {
        // Every waterfall failure reaches the caller as NO_FILL, with the runner's reason text
        // passed through.
        loadCallback.onLoadFailed(LoadError.NO_FILL, reason);
      }
    };

    ((AsyncWaterfallRunner) loadStarter).loadWaterfall(listener,
            adData.adapterFactory,
            adLoadConfig,
            trackingConfig.getInstanceId(),
            adData.adUnitId,
            adData.trackingFormat,
            adData.eventExtras);
  }
}
