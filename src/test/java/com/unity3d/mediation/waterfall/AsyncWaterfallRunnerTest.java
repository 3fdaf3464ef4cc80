/*
 * Tests that a waterfall tries line items one after another until one loads. A line item whose
 * adapter cannot be created is skipped, a silent one is cut off at its load timeout, and a failing
 * one is passed over. Two tests go through InterstitialAd and the SDK with the server's waterfall
 * ad unit. The third drives AsyncWaterfallRunner directly with a LoaderFactory that behaves
 * differently per network, then checks the order tried, the timeout gap and the diagnostic events.
 * run shuts down the runner's own executor and waits for it to finish, so the list it returns is
 * complete.
 */
package com.unity3d.mediation.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.UnityAds;
import com.unity3d.mediation.AdState;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.TestHost;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.tracking.v2.proto.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AsyncWaterfallRunnerTest {
    /**
     * Ad unit used by the SDK-level tests. Per the first test, its waterfall holds a line item
     * without an adapter ahead of one that loads.
     */
    private static final String WATERFALL_AD_UNIT = "Waterfall_Interstitial_Android";
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        assertEquals("complete", host.initialize());
    }

    @After
    public void tearDown() {
        UnityAds.nextLoadError.set(null);
        host.close();
    }

    @Test
    public void loadsOnTheLineItemAfterOneWithoutAdapter() {
        InterstitialAd ad = new InterstitialAd(host.activity, WATERFALL_AD_UNIT);
        assertEquals("loaded", load(ad));
        // The ad comes from the line item after the one without an adapter.
        assertEquals("unity-interstitial", ad.loadedAdId.get());
        // The skipped line item is reported as a failure to find an adapter for the
        // InterstitialAdFactory interface.
        awaitDiagnostic(EventType.EVENT_TYPE_FAILED_TO_FIND_ADAPTER, "ADAPTER_INTERFACE", "InterstitialAdFactory");
    }

    @Test
    public void allLineItemsFailingEndsInNoFillAndUnloaded() {
        // With Unity Ads preset to answer NO_FILL, no line item loads and the app hears NO_FILL.
        UnityAds.nextLoadError.set(UnityAds.UnityAdsLoadError.NO_FILL);
        InterstitialAd ad = new InterstitialAd(host.activity, WATERFALL_AD_UNIT);
        assertEquals("NO_FILL", load(ad));
        // A waterfall that ends without an ad leaves the ad UNLOADED.
        assertEquals(AdState.UNLOADED, ad.getAdState());
    }

    @Test
    public void runsLineItemsInOrderTimingOutSilentOnesUntilOneLoads() throws Exception {
        List<String> tried = new CopyOnWriteArrayList<>();
        // Start time of each loader call in nanoseconds, used to measure how long the silent line
        // item held up the next.
        Map<String, Long> startedNanos = new ConcurrentHashMap<>();
        // ADMOB: no adapter; IRONSOURCE: never answers; VUNGLE: fails; UNITY: loads.
        LoaderFactory<String> factory = new LoaderFactory<String>() {
            @Override
            public Class<?> getAdapterClass() {
                // This class is the ADAPTER_INTERFACE value awaited below in the
                // failed-to-find-adapter diagnostic.
                return LoaderFactory.class;
            }

            @Override
            public AdapterLoader<String> createLoader(AdNetwork network) {
                // Throwing here stands for a missing adapter. The runner must report the line item
                // as failed and go on to the next.
                if (network == AdNetwork.ADMOB) {
                    throw new IllegalArgumentException("no adapter");
                }
                // A loader for IRONSOURCE neither loads nor fails, which leaves the runner to end
                // it at its load timeout.
                return (callback, params) -> {
                    String id = params.get("id");
                    tried.add(id);
                    startedNanos.put(id, System.nanoTime());
                    if (network == AdNetwork.UNITY) {
                        callback.onLoaded("ad " + id);
                    } else if (network == AdNetwork.VUNGLE) {
                        callback.onLoadFailed(LoadErrorType.NO_FILL, "none");
                    }
                };
            }
        };

        // Expected: a fails for its adapter, b times out after 300 ms, c fails with NO_FILL and d
        // loads. e is never tried because the waterfall stops at the first ad.
        assertEquals(List.of("failed a", "failed b", "failed c", "loaded d ad d"), run(factory, item("a", AdNetwork.ADMOB, 5000),
                item("b", AdNetwork.IRONSOURCE, 300), item("c", AdNetwork.VUNGLE, 5000), item("d", AdNetwork.UNITY, 5000),
                item("e", AdNetwork.UNITY, 5000)));
        // a never reaches a loader because creating one threw, and e is never started.
        assertEquals(List.of("b", "c", "d"), tried);
        // c starts only after b's full 300 ms timeout, which shows line items run one at a time.
        assertTrue(startedNanos.get("c") - startedNanos.get("b") >= TimeUnit.MILLISECONDS.toNanos(300));
        awaitDiagnostic(EventType.EVENT_TYPE_FAILED_TO_FIND_ADAPTER, "ADAPTER_INTERFACE", "LoaderFactory");
        // The timeout and the NO_FILL are each reported as adapter load failures with their own
        // error type.
        awaitDiagnostic(EventType.EVENT_TYPE_ADAPTER_LOAD_FAILED, "ERROR_TYPE", "ADAPTER_LOAD_ERROR_WATERFALL_LOAD_TIMEOUT");
        awaitDiagnostic(EventType.EVENT_TYPE_ADAPTER_LOAD_FAILED, "ERROR_TYPE", "ADAPTER_LOAD_ERROR_NO_FILL");

        // When every line item fails, the listener hears each failure and then one waterfall
        // failure. No waterfall failure is heard when a line item loads, as the run above shows.
        assertEquals(List.of("failed a", "failed c", "waterfall failed"),
                run(factory, item("a", AdNetwork.ADMOB, 5000), item("c", AdNetwork.VUNGLE, 5000)));
    }

    /** Runs the waterfall on its own executor and returns what the listener heard once the run has ended. */
    private List<String> run(LoaderFactory<String> factory, LineItem... items) throws InterruptedException {
        WaterfallConfig.Builder config = new WaterfallConfig.Builder();
        config.lineItems.addAll(List.of(items));
        List<String> heard = new CopyOnWriteArrayList<>();
        // The runner gets its own executor so the test can tell when all of its work is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new AsyncWaterfallRunner(executor, host.sdk.eventTracker).loadWaterfall(new WaterfallListener<String>() {
            @Override
            public void onLineItemLoaded(String ad, String id, AdNetwork network, LineItem lineItem, Enums.UsageType usageType) {
                heard.add("loaded " + lineItem.lineItemId + " " + ad);
            }

            @Override
            public void onLineItemFailed(String id, AdNetwork network, Enums.UsageType usageType) {
                heard.add("failed " + id);
            }

            @Override
            public void onWaterfallFailed(String reason) {
                heard.add("waterfall failed");
            }
        }, factory, new WaterfallConfig(config), "instance", WATERFALL_AD_UNIT, AdFormat.AD_UNIT_FORMAT_INTERSTITIAL, null);
        // Shutting down after loadWaterfall returns still lets queued work finish.
        // awaitTermination then blocks up to 20 s until the run has ended.
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        return heard;
    }

    /**
     * Builds a line item whose parameters carry its own id, which the loader reads back to know
     * which line item it serves.
     */
    private static LineItem item(String id, AdNetwork network, long timeoutMillis) {
        LineItem.Builder builder = new LineItem.Builder();
        builder.lineItemId = id;
        builder.adNetwork = network;
        builder.loadTimeoutMillis = timeoutMillis;
        builder.itemParameters.put("id", id);
        return new LineItem(builder);
    }

    /**
     * Polls the fake server's diagnostics until one event has the given type and the given value
     * under key.
     */
    private void awaitDiagnostic(EventType type, String key, String value) {
        TestHost.await(() -> host.server.getDiagnosticEvents().stream()
                .anyMatch(e -> e.getEventType() == type && value.equals(e.getStringValuesMap().get(key))));
    }

    /**
     * Loads ad and blocks until the listener answers. Returns "loaded" or the name of the
     * LoadError.
     */
    private String load(InterstitialAd ad) {
        AtomicReference<String> outcome = new AtomicReference<>();
        ad.load(new IInterstitialAdLoadListener() {
            @Override
            public void onInterstitialLoaded(InterstitialAd ad) {
                outcome.set("loaded");
            }

            @Override
            public void onInterstitialFailedLoad(InterstitialAd ad, LoadError error, String msg) {
                outcome.set(error.name());
            }
        });
        TestHost.await(() -> outcome.get() != null);
        return outcome.get();
    }
}
