/*
 * Checks through the public InterstitialAd API that a load fails with NETWORK_ERROR in two cases:
 * when the ad unit id belongs to another format, or when the server does not know it. A failed
 * load leaves the ad UNLOADED.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;

import com.unity3d.mediation.errors.LoadError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationLoaderTest {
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
    public void loadFailsWhenTheAdUnitIsMissingOrOfAnotherFormat() {
        assertEquals("complete", host.initialize());
        // The ad unit "Banner_Android" is used for an interstitial, so the configuration's format
        // does not match.
        InterstitialAd banner = new InterstitialAd(host.activity, "Banner_Android");
        assertEquals("NETWORK_ERROR incorrect format", load(banner, "incorrect format"));
        assertEquals(AdState.UNLOADED, banner.getAdState());
        // An id the server does not have fails too, and the message names it.
        assertEquals("NETWORK_ERROR Unknown ad unit: Missing_Android",
                load(new InterstitialAd(host.activity, "Missing_Android"), "Unknown ad unit: Missing_Android"));
    }

    /** Loads through the public API; returns the error and the given part if the message holds it. */
    private String load(InterstitialAd ad, String messagePart) {
        AtomicReference<String> outcome = new AtomicReference<>();
        ad.load(new IInterstitialAdLoadListener() {
            @Override
            public void onInterstitialLoaded(InterstitialAd ad) {
                outcome.set("loaded");
            }

            @Override
            public void onInterstitialFailedLoad(InterstitialAd ad, LoadError error, String msg) {
                // When the message contains the expected part, only that part is kept, so the
                // assertion does not depend on the rest of the text.
                outcome.set(error + " " + (msg.contains(messagePart) ? messagePart : msg));
            }
        });
        TestHost.await(() -> outcome.get() != null);
        return outcome.get();
    }
}
