/*
 * Drives BannerAdView under Robolectric against the local MediationServer through TestHost. It
 * covers loading, timed refresh, clicks, pausing and resuming the activity, failed loads and
 * destroy. Every listener callback appends a string to one shared list, and each test asserts on
 * that sequence. The main looper clock is advanced by hand so that refresh timers fire. After each
 * idle the test waits briefly in real time so that background work can post its results.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.unity3d.ads.UnityAds;
import com.unity3d.mediation.advertising.VisibilityTracker;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.tracking.v2.proto.LineItemAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    /**
     * Built fresh for each test in setUp; it starts the server and points the SDK at it.
     */
    private TestHost host;
    /**
     * Holds the banner most recently made by create, so that tearDown can destroy it.
     */
    private BannerAdView banner;
    /**
     * A thread-safe list, because callbacks may append while the test thread reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        assertEquals("complete", host.initialize());
    }

    @After
    public void tearDown() {
        // Tests that fail before create leave this null.
        if (banner != null) {
            banner.destroy();
        }
        host.close();
    }

    private BannerAdView create(String adUnitId) {
        // Creates a 320 by 50 banner and puts it in the resumed activity, so that it is laid out
        // and can become visible.
        banner = new BannerAdView(host.activity, adUnitId, new BannerAdViewSize(320, 50));
        host.activity.setContentView(banner);
        banner.setListener(new IBannerAdViewListener() {
            @Override
            public void onBannerAdViewLoaded(BannerAdView view) {
                events.add("loaded");
            }

            @Override
            public void onBannerAdViewRefreshed(BannerAdView view, LoadError error, String msg) {
                events.add("refreshed " + error);
            }

            @Override
            public void onBannerAdViewFailedLoad(BannerAdView view, LoadError error, String msg) {
                events.add("failed " + error);
            }

            @Override
            public void onBannerAdViewClick(BannerAdView view) {
                events.add("click");
            }
        });
        return banner;
    }

    /**
     * Starts a load and returns once any callback has arrived, whether success or failure.
     */
    private BannerAdView load(String adUnitId) {
        create(adUnitId).load();
        TestHost.await(() -> !events.isEmpty());
        return banner;
    }

    private void advance(int seconds) {
        // Moves the Robolectric main looper clock forward so that delayed tasks such as the
        // refresh timer run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Then waits one real second, running the looper, so that work the timer started off the
        // main thread can report back.
        long until = System.currentTimeMillis() + 1000;
        TestHost.await(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void loadsRefreshesAndReportsClicks() {
        load(host.server.getAdUnitId("BANNER"));
        assertEquals(List.of("loaded"), events);
        assertEquals(1, banner.getChildCount());
        View first = banner.getChildAt(0);

        // 31 seconds of looper time is enough for exactly one refresh, which then reports with a
        // null error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestHost.await(() -> events.size() == 2);
        assertEquals("refreshed null", events.get(1));
        assertEquals(1, banner.getChildCount());
        // A successful refresh swaps in a new child view rather than reusing the old one.
        assertNotSame(first, banner.getChildAt(0));

        assertTrue(banner.getChildAt(0).performClick());
        TestHost.await(() -> events.size() == 3);
        assertEquals("click", events.get(2));
    }

    @Test
    public void holdsReloadWhilePausedAndKeepsRefreshingAfterAFailedOne() {
        load(host.server.getAdUnitId("BANNER"));
        // While the activity is paused, 31 seconds pass with no refresh event.
        host.controller.pause();
        advance(31);
        assertEquals(List.of("loaded"), events);

        // After resume the held reload runs, and one more 31-second advance yields the refresh.
        host.controller.resume();
        advance(31);
        TestHost.await(() -> events.size() == 2);
        assertEquals("refreshed null", events.get(1));

        View shown = banner.getChildAt(0);
        // The next ad network load answers NO_FILL, so this refresh fails.
        UnityAds.nextLoadError.set(UnityAds.UnityAdsLoadError.NO_FILL);
        advance(31);
        TestHost.await(() -> events.size() == 3);
        assertEquals("refreshed NO_FILL", events.get(2));
        // A failed refresh keeps the view already shown in place.
        assertEquals(shown, banner.getChildAt(0));
        // Only the one load failed: the following refresh succeeds again, so refreshing keeps
        // going after a failure.
        advance(31);
        TestHost.await(() -> events.size() == 4);
        assertEquals("refreshed null", events.get(3));

        // the destroyed activity's lifecycle callbacks let go of the banner
        List<?> callbacks = ReflectionHelpers.getField(host.activity.getApplication(), "mActivityLifecycleCallbacks");
        // The banner's lifecycle callbacks are registered on the Application while the activity
        // lives.
        assertTrue(callbacks.contains(banner.lifecycleTracker.lifecycleCallbacks));
        // Pausing, stopping and destroying the activity unregisters them.
        host.controller.pause().stop().destroy();
        assertFalse(callbacks.contains(banner.lifecycleTracker.lifecycleCallbacks));
    }

    @Test
    public void failsForUnknownAdUnitAndFailedWaterfall() {
        // An ad unit the server does not know fails with NETWORK_ERROR and adds no child view.
        load("Unknown_Ad_Unit");
        assertEquals("failed NETWORK_ERROR", events.get(0));
        assertEquals(0, banner.getChildCount());

        events.clear();
        // The first banner is destroyed before load calls create, which replaces the field with a
        // new banner.
        banner.destroy();
        UnityAds.nextLoadError.set(UnityAds.UnityAdsLoadError.NO_FILL);
        load(host.server.getAdUnitId("BANNER"));
        assertEquals("failed NO_FILL", events.get(0));
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void destroyRemovesViewAndStopsReload() {
        load(host.server.getAdUnitId("BANNER"));
        // Grabs the tracker before destroy, so that its state can still be read afterwards.
        VisibilityTracker tracker = banner.visibilityTracker.get();
        // Waits until layout has given the tracker a width, after which visibility reads VISIBLE.
        TestHost.await(() -> tracker.width.get() > 0);
        assertEquals(VisibilityTracker.Visibility.VISIBLE, tracker.visibility.get());
        banner.destroy();
        assertEquals(0, banner.getChildCount());
        // Destroy removes the ad view and marks the tracker GONE.
        assertEquals(VisibilityTracker.Visibility.GONE, tracker.visibility.get());
        // 61 seconds would cover at least one refresh, yet no further event arrives.
        advance(61);
        assertEquals(List.of("loaded"), events);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void destroyBeforeTheLoadReturnsDropsItsAd() {
        // Destroys right after starting the load, before any result has come back on the main
        // looper.
        create(host.server.getAdUnitId("BANNER")).load();
        banner.destroy();
        // The server's AD_RECEIVED line item event shows that the ad really arrived after destroy.
        TestHost.await(() -> host.server.getLineItemEvents().stream()
            .anyMatch(e -> e.getEventType() == LineItemAction.LINE_ITEM_ACTION_AD_RECEIVED));
        advance(61);
        assertEquals(List.of(), events);
        assertEquals(0, banner.getChildCount());
        // The late ad is neither kept nor shown, no callback fires and no reload timer is left.
        assertNull(banner.loadedAd.get());
        assertNull(banner.reloadTimer);
    }
}
