/*
 * Tries a waterfall's line items one at a time on a single executor task and stops at the first ad
 * that loads. For each item it creates the network's loader, waits on a latch for the callback up
 * to the item's own timeout, and then either reports the ad or tracks the failure and moves on.
 * Each item gets its own latch and result holders. The listener hears about every failed item, and
 * then either one loaded ad or a single waterfall failure.
 */
package com.unity3d.mediation.waterfall;

import android.os.SystemClock;

import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the line items of a waterfall in order on the executor until one loads.
 */
public class AsyncWaterfallRunner implements WaterfallRunner {
    public final ExecutorService executorService;
    public final EventTracker eventTracker;

    public AsyncWaterfallRunner(ExecutorService executorService, EventTracker eventTracker) {
        this.executorService = executorService;
        this.eventTracker = eventTracker;
    }

    @Override
    public <T> void loadWaterfall(WaterfallListener<T> listener,
            LoaderFactory<T> adapterFactory,
            WaterfallConfig config,
            String instanceId,
            String adUnitId,
            AdFormat adFormat,
            EventTracker.TrackingParams trackingParams) {
        // The whole loop runs in one task, so line items are tried strictly one after another and
        // the caller is never blocked.
        executorService.submit(() -> {
            for (LineItem lineItem : config.lineItems) {
                AdapterLoader<T> loader;
                try {
                    // A network without an adapter throws IllegalArgumentException. It is tracked
                    // and skipped rather than ending the waterfall.
                    loader = adapterFactory.createLoader(lineItem.adNetwork);
                } catch (IllegalArgumentException e) {
                    eventTracker.trackAdapterNotFound(adapterFactory.getAdapterClass(), adUnitId, instanceId, lineItem.adNetwork);
                    listener.onLineItemFailed(lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType);
                    continue;
                }

                long loadStartTime = SystemClock.elapsedRealtime();
                // Fresh holders for each item mean a callback arriving after its timeout writes
                // only to its own item's holders, never to the next item's.
                CountDownLatch latch = new CountDownLatch(1);
                AtomicReference<T> loadedAd = new AtomicReference<>();
                AtomicReference<LoadErrorType> errorType = new AtomicReference<>();
                AtomicReference<String> errorMessage = new AtomicReference<>();
                loader.load(new LoadResultCallback<T>() {
                    @Override
                    public void onLoaded(T adapter) {
                        loadedAd.set(adapter);
                        latch.countDown();
                    }

                    @Override
                    public void onLoadFailed(LoadErrorType type, String message) {
                        errorType.set(type);
                        errorMessage.set(message);
                        latch.countDown();
                    }
                }, lineItem.itemParameters);

                boolean answered;
                try {
                    // For example, with a 3000 ms timeout and no answer, await returns false after
                    // 3 s and the item counts as timed out.
                    answered = latch.await(lineItem.loadTimeoutMillis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the waterfall ends without trying the
                    // remaining items.
                    Thread.currentThread().interrupt();
                    listener.onWaterfallFailed("Waterfall interrupted");
                    return;
                }

                // An answer that carries no ad, such as an onLoadFailed, is treated as a failure.
                if (answered && loadedAd.get() != null) {
                    listener.onLineItemLoaded(loadedAd.get(), lineItem.lineItemId, lineItem.adNetwork, lineItem, lineItem.usageType);
                    return;
                }

                // On timeout, WATERFALL_LOAD_TIMEOUT and a message with the waited milliseconds
                // stand in for the adapter's own error.
                eventTracker.trackAdapterLoadFailed(adUnitId, adFormat, lineItem.lineItemId, instanceId, lineItem.adNetwork,
                        answered ? errorType.get() : LoadErrorType.WATERFALL_LOAD_TIMEOUT,
                        answered ? errorMessage.get() : "Line item did not load within " + lineItem.loadTimeoutMillis + " ms",
                        loadStartTime, trackingParams);
                listener.onLineItemFailed(lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType);
            }
            // Reached only when every item has failed. An empty waterfall reports this at once.
            listener.onWaterfallFailed("No line item of the waterfall loaded an ad");
        });
    }
}
