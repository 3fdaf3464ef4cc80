/*
 * Checks against the host's fake server that the SDK reports what it does. Initializing, then
 * loading and showing an interstitial, must deliver the expected initialization, ad-unit,
 * line-item and diagnostic event types. Each event must carry the game id and, by kind, the ad
 * unit id and the UNITY adapter id. A second test shows that HttpSender reports a null URL through
 * onError instead of throwing, and that a tracked banner click is sent with USAGE_TYPE_UNKNOWN.
 * awaitTypes polls until a received list holds every expected type, so extra or repeated events do
 * not fail it.
 */
package com.unity3d.mediation.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.IInterstitialAdShowListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.TestHost;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;
import com.unity3d.mediation.tracking.v2.proto.TrackingEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class TrackingEventsTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void initializationLoadAndShowSendTrackingAndDiagnosticEvents() {
        assertEquals("complete", host.initialize());
        String adUnitId = host.server.getAdUnitId("INTERSTITIAL");
        String gameId = host.server.getGameId();
        AtomicBoolean closed = new AtomicBoolean();
        loadInterstitial(adUnitId).show(new IInterstitialAdShowListener() {
            public void onInterstitialShowed(InterstitialAd ad) {
            }

            public void onInterstitialClicked(InterstitialAd ad) {
            }

            public void onInterstitialClosed(InterstitialAd ad) {
                closed.set(true);
            }

            public void onInterstitialFailedShow(InterstitialAd ad, ShowError error, String msg) {
            }
        });
        // Waiting for the close means the show has run to its end before the line-item events
        // below are awaited.
        TestHost.await(closed::get);
        // Each group of event types is awaited as a set, so the order of arrival does not matter.
        awaitTypes(host.server.getInitializationEvents(), e -> e.getEventType().name(),
                "INITIALIZATION_ACTION_INITIALIZE_CALLED", "INITIALIZATION_ACTION_INITIALIZE_SUCCESS");
        awaitTypes(host.server.getAdUnitEvents(), e -> e.getEventType().name(), "AD_UNIT_ACTION_LOAD_CALLED",
                "AD_UNIT_ACTION_CONFIGURATION_REQUESTED", "AD_UNIT_ACTION_CONFIGURATION_REQUEST_SUCCESS",
                "AD_UNIT_ACTION_SHOW_CALLED");
        awaitTypes(host.server.getLineItemEvents(), e -> e.getEventType().name(), "LINE_ITEM_ACTION_AD_RECEIVED",
                "LINE_ITEM_ACTION_AD_SHOWN", "LINE_ITEM_ACTION_IMPRESSION", "LINE_ITEM_ACTION_CLICK",
                "LINE_ITEM_ACTION_COMPLETE");
        awaitTypes(host.server.getDiagnosticEvents(), e -> e.getEventType().name(), "EVENT_TYPE_MEDIATION_INIT_CALLED",
                "EVENT_TYPE_ADAPTER_INIT_CALLED", "EVENT_TYPE_ADAPTER_INIT_SUCCESS", "EVENT_TYPE_INTERSTITIAL_ADUNIT_LOAD",
                "EVENT_TYPE_INTERSTITIAL_ADUNIT_LOADED", "EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW");
        for (TrackingEvents.InitializationEvent e : host.server.getInitializationEvents()) {
            assertEquals(gameId, e.getGameId());
        }
        for (TrackingEvents.AdUnitEvent e : host.server.getAdUnitEvents()) {
            // Game and ad unit ids are compared joined, so a mismatch in either fails the same
            // assertion.
            assertEquals(gameId + adUnitId, e.getGameId() + e.getAdUnitId());
        }
        for (TrackingEvents.LineItemEvent e : host.server.getLineItemEvents()) {
            // Every line-item event must also name UNITY as its adapter id.
            assertEquals(gameId + adUnitId + "UNITY", e.getGameId() + e.getAdUnitId() + e.getAdapterId());
        }
        for (DiagnosticsEvent e : host.server.getDiagnosticEvents()) {
            assertEquals(gameId, e.getGameId());
        }
    }

    @Test
    public void missingUrlAndUsageTypeAreReportedWithoutThrowing() {
        AtomicReference<Exception> error = new AtomicReference<>();
        // A null URL must reach onError as an exception, not be thrown to the caller.
        new HttpSender().sendAsync(new byte[] {1}, null, new HttpCallbacks.Callback() {
            public void onError(Exception exception) {
                error.set(exception);
            }

            public void onResponse(Response response) {
            }
        });
        // This is checked right after the call with no wait, so the error must reach onError
        // before sendAsync returns.
        assertTrue(error.get() instanceof IllegalArgumentException);

        assertEquals("complete", host.initialize());
        // Although tracked with two null arguments, the click must still reach the server, and
        // some diagnostic event must carry USAGE_TYPE_UNKNOWN.
        host.sdk.eventTracker.trackBannerClicked("UnityAdsAdapter", "instance", AdNetwork.UNITY, null, "line-item", null);
        awaitTypes(host.server.getDiagnosticEvents(), e -> e.getEventType().name(), "EVENT_TYPE_BANNER_ADUNIT_CLICKED");
        assertTrue(host.server.getDiagnosticEvents().stream().anyMatch(e ->
                "USAGE_TYPE_UNKNOWN".equals(e.getStringValuesMap().get("USAGE_TYPE"))));
    }

    /**
     * Loads an interstitial and blocks until onInterstitialLoaded fires. A failed load throws an
     * AssertionError inside the listener, carrying the error and its message.
     */
    private InterstitialAd loadInterstitial(String adUnitId) {
        AtomicBoolean loaded = new AtomicBoolean();
        InterstitialAd ad = new InterstitialAd(host.activity, adUnitId);
        ad.load(new IInterstitialAdLoadListener() {
            public void onInterstitialLoaded(InterstitialAd ad) {
                loaded.set(true);
            }

            public void onInterstitialFailedLoad(InterstitialAd ad, LoadError error, String msg) {
                throw new AssertionError(error + ": " + msg);
            }
        });
        TestHost.await(loaded::get);
        return ad;
    }

    private static <T> void awaitTypes(List<T> events, Function<T, String> type, String... expected) {
        // Maps each event to its type name and compares the result as a set. The check passes once
        // every expected name appears, whatever else was received.
        TestHost.await(() -> events.stream().map(type).collect(Collectors.toSet()).containsAll(List.of(expected)));
    }
}
