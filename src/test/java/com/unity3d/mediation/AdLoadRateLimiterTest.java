/*
 * Checks AdLoadRateLimiter directly. Each ad unit id is counted separately within a time window.
 * Refusals carry exact messages, and negative settings refuse every load.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class AdLoadRateLimiterTest {
    @Test
    public void limitsLoadsPerAdUnitWithinTheWindow() throws Exception {
        AdLoadRateLimiter limiter = new AdLoadRateLimiter();
        // A limit of 2 loads per 1000 ms window: the first two calls for "a" pass, and the third
        // is refused.
        limiter.maxLoadsPerWindow.set(2);
        limiter.loadWindowMillis.set(1000);
        limiter.enforceLoadLimit("a");
        limiter.enforceLoadLimit("a");
        // "b" has its own count, so it passes even though "a" is already at its limit.
        limiter.enforceLoadLimit("b");
        AdLoadRateLimiter.RateLimitException e =
                assertThrows(AdLoadRateLimiter.RateLimitException.class, () -> limiter.enforceLoadLimit("a"));
        // With 1000 ms the message reads "1 second window" and "next 1 seconds", so the
        // millisecond window is reported in whole seconds.
        assertEquals("You have reached the maximum load calls of 2 for a within a 1 second window. "
                + "This ad unit id cannot be loaded for the next 1 seconds.", e.getMessage());
        // Sleeping 1100 ms takes the earlier "a" loads past the 1000 ms window, so the next load
        // is allowed again.
        Thread.sleep(1100);
        limiter.enforceLoadLimit("a");
    }

    @Test
    public void negativeConfigurationRefusesLoads() {
        AdLoadRateLimiter limiter = new AdLoadRateLimiter();
        limiter.maxLoadsPerWindow.set(-1);
        assertEquals("AdUnit: a has been skipped because configuration of max number loads attempted -1 is less than 0!",
                assertThrows(AdLoadRateLimiter.RateLimitException.class, () -> limiter.enforceLoadLimit("a")).getMessage());
        // The max is set back to 3 so that only the negative window can cause the second refusal.
        limiter.maxLoadsPerWindow.set(3);
        limiter.loadWindowMillis.set(-1);
        assertEquals("AdUnit: a has been skipped because configuration of timeframe for loading AdUnit -1 is less than 0!",
                assertThrows(AdLoadRateLimiter.RateLimitException.class, () -> limiter.enforceLoadLimit("a")).getMessage());
    }
}
