/*
 * Checks InterstitialAd against the local MediationServer. It covers load and show with every
 * callback, impression publishing, show failures, refused loads while loading or showing or past
 * the rate limit, load diagnostics, unknown ad units, and a load started before initialization.
 * Load and show callbacks append strings to one list, and awaitEvent reads the n-th entry once it
 * exists. Failures are written as "ERROR: message".
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.UnityAds;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.tracking.v2.proto.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private TestHost host;
    /**
     * A thread-safe list, because callbacks may append while the test thread waits on it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final IInterstitialAdLoadListener loadListener = new IInterstitialAdLoadListener() {
        @Override
        public void onInterstitialLoaded(InterstitialAd ad) {
            events.add("loaded");
        }

        @Override
        public void onInterstitialFailedLoad(InterstitialAd ad, LoadError error, String msg) {
            events.add(error + ": " + msg);
        }
    };

    private final IInterstitialAdShowListener showListener = new IInterstitialAdShowListener() {
        @Override
        public void onInterstitialShowed(InterstitialAd ad) {
            events.add("showed");
        }

        @Override
        public void onInterstitialClicked(InterstitialAd ad) {
            events.add("clicked");
        }

        @Override
        public void onInterstitialClosed(InterstitialAd ad) {
            events.add("closed");
        }

        @Override
        public void onInterstitialFailedShow(InterstitialAd ad, ShowError error, String msg) {
            events.add(error + ": " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        // nextShowError is static, so it is reset here to keep a forced show error from leaking
        // into the next test.
        UnityAds.nextShowError.set(null);
        host.close();
    }

    private InterstitialAd newAd() {
        return new InterstitialAd(host.activity, host.server.getAdUnitId("INTERSTITIAL"));
    }

    /**
     * Takes a 1-based n: it waits until at least n events exist, then returns event n.
     */
    private String awaitEvent(int n) {
        TestHost.await(() -> events.size() >= n);
        return events.get(n - 1);
    }

    @Test
    public void loadsAndShowsWithEveryCallbackAndPublishesTheImpression() {
        List<String> heard = new CopyOnWriteArrayList<>();
        // The subscriber records the ad unit, the revenue in micros and the network name.
        ImpressionEventPublisher.IImpressionListener subscriber =
                (adUnitId, data) -> heard.add(adUnitId + " " + data.revenueMicros + " " + data.networkName);
        ImpressionEventPublisher.IImpressionListener unsubscribed = (adUnitId, data) -> heard.add("unsubscribed");
        ImpressionEventPublisher.subscribe(subscriber);
        ImpressionEventPublisher.subscribe(unsubscribed);
        // Subscribed and then removed again, so it must hear nothing.
        ImpressionEventPublisher.unsubscribe(unsubscribed);
        try {
            host.initialize();
            InterstitialAd ad = newAd();
            ad.load(loadListener);
            assertEquals("loaded", awaitEvent(1));
            assertEquals(AdState.LOADED, ad.getAdState());
            ad.show(showListener);
            // Waits for the fourth event: after loaded come showed, clicked and closed.
            awaitEvent(4);
            assertEquals(List.of("loaded", "showed", "clicked", "closed"), events);
            // After closing, the ad is UNLOADED again and must be loaded before the next show.
            assertEquals(AdState.UNLOADED, ad.getAdState());
            // Exactly one impression arrives: 4000 micros from the UNITY network.
            assertEquals(List.of("Interstitial_Android 4000 UNITY"), heard);
        } finally {
            // The publisher is static, so the subscriber is removed even if an assertion fails.
            ImpressionEventPublisher.unsubscribe(subscriber);
        }
    }

    @Test
    public void showFailuresAnswerShowErrors() {
        host.initialize();
        InterstitialAd ad = newAd();
        // Calling show before any load fails with AD_NOT_LOADED.
        ad.show(showListener);
        assertEquals("AD_NOT_LOADED: Must load AdUnit before showing. Ad with adUnitId: Interstitial_Android is currently not loaded.",
                awaitEvent(1));
        ad.load(loadListener);
        assertEquals("loaded", awaitEvent(2));
        // The forced ad network show error becomes AD_NETWORK_ERROR and unloads the ad.
        UnityAds.nextShowError.set(UnityAds.UnityAdsShowError.INTERNAL_ERROR);
        ad.show(showListener);
        assertTrue(awaitEvent(3), events.get(2).startsWith("AD_NETWORK_ERROR: "));
        assertEquals(AdState.UNLOADED, ad.getAdState());
    }

    @Test
    public void refusesLoadsWhileBusyAndTheFourthLoadInTheWindow() {
        host.initialize();
        InterstitialAd ad = newAd();
        ad.load(loadListener);
        // the stand-ins answer on the main looper, which has not run yet: the ad is still loading
        ad.load(loadListener);
        // The second load's refusal comes first because it is answered before the looper runs the
        // first load's result.
        assertEquals("AD_UNIT_LOADING: You cannot call load on a currently loading ad. AdUnit with adUnitId: Interstitial_Android is currently being loaded.",
                awaitEvent(1));
        assertEquals("loaded", awaitEvent(2));
        ad.show(showListener);
        // A load during show is refused with AD_UNIT_SHOWING.
        ad.load(loadListener);
        assertTrue(awaitEvent(3), events.get(2).startsWith("AD_UNIT_SHOWING: "));
        // Six events: the loading refusal, loaded, the showing refusal, showed, clicked and
        // closed.
        assertEquals("closed", awaitEvent(6));
        // The earlier calls at the loads above count toward the limit even though two were
        // refused, so this fourth call in the 30 second window is refused.
        ad.load(loadListener);
        assertTrue(awaitEvent(7), events.get(6).startsWith("TOO_MANY_LOAD_REQUESTS: You have reached the maximum load calls of 3 for "
                + "Interstitial_Android within a 30 second window."));
        assertEquals(AdState.UNLOADED, ad.getAdState());
    }

    @Test
    public void loadDiagnosticsCountEveryLoadAndTheLoadsFromUnloaded() {
        host.initialize();
        InterstitialAd ad = newAd();
        // The first load starts from UNLOADED; the second is refused because the ad is still
        // loading.
        ad.load(loadListener);
        ad.load(loadListener);
        assertEquals("loaded", awaitEvent(2));
        ad.show(showListener);
        assertEquals("closed", awaitEvent(5));
        // After the ad closes it is UNLOADED again, so this load starts from UNLOADED too.
        ad.load(loadListener);
        assertEquals("loaded", awaitEvent(6));
        TestHost.await(() -> loadCounts().size() == 2);
        // One diagnostic per completed load. The first has total 1 and from-unloaded 1. The second
        // has total 3, counting the refused call, and from-unloaded 2.
        assertEquals(List.of("1 1", "3 2"), loadCounts());
    }

    /**
     * Returns "total unloaded" for each interstitial load diagnostic, in the order the server
     * received them.
     */
    private List<String> loadCounts() {
        return host.server.getDiagnosticEvents().stream()
                .filter(e -> e.getEventType() == EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOAD)
                .map(e -> e.getIntValuesMap().get("AD_UNIT_ID_TOTAL_LOAD_COUNT") + " "
                        + e.getIntValuesMap().get("AD_UNIT_ID_UNLOADED_LOAD_COUNT"))
                .collect(Collectors.toList());
    }

    @Test
    public void unknownAdUnitFailsToLoad() {
        host.initialize();
        InterstitialAd ad = new InterstitialAd(host.activity, "No_Such_Unit");
        ad.load(loadListener);
        // An ad unit the server does not know fails with NETWORK_ERROR and stays UNLOADED.
        assertTrue(awaitEvent(1), events.get(0).startsWith("NETWORK_ERROR: "));
        assertEquals(AdState.UNLOADED, ad.getAdState());
    }

    @Test
    public void loadBeforeInitializationWaitsForItsOutcome() {
        InterstitialAd ad = newAd();
        // Loading before initialize does not fail at once; the load waits for the initialization
        // outcome.
        ad.load(loadListener);
        // This game id makes initialization fail with NETWORK_ERROR, and the pending load then
        // fails with SDK_NOT_INITIALIZED.
        assertTrue(host.initialize("0000000").startsWith("NETWORK_ERROR"));
        assertTrue(awaitEvent(1), events.get(0).startsWith("SDK_NOT_INITIALIZED: "));
        ad.load(loadListener);
        // A load made after the failed initialization waits again, so no new event arrives yet.
        assertEquals(1, events.size());
        assertEquals("complete", host.initialize());
        assertEquals("loaded", awaitEvent(2));
        // Only the successful load sent a configuration request; the load that failed while
        // waiting sent none.
        assertEquals(1, host.server.getConfigurationRequests().size());
    }
}
