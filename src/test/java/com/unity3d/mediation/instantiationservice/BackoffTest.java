/*
 * Exercises the instantiation service's per-URL backoff against the host's fake server. A failed
 * configuration request records one attempt under the base URL plus the ad unit id, the next
 * request for that key is delayed, and a success clears the entry. Other keys are not delayed, and
 * a request that fails with a refused connection leaves the backoff cache empty. succeeds turns
 * each request into true only when the returned ad unit name matches the one asked for.
 */
package com.unity3d.mediation.instantiationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BackoffTest {
    private TestHost host;
    private InstantiationServiceImpl service;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        service = (InstantiationServiceImpl) host.sdk.instantiationService;
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void notFoundDelaysTheNextRequestForItsUrlUntilSuccess() throws Exception {
        String adUnitId = host.server.getAdUnitId("INTERSTITIAL");
        // The backoff cache is keyed by the service base URL followed by the ad unit id.
        String key = host.server.getBaseUrl() + adUnitId;
        // With the game id set to "0" the server does not answer with a configuration, so this
        // request counts as one failed attempt.
        host.sdk.gameInfo.gameId.set("0");
        assertFalse(succeeds(adUnitId));
        long start = System.currentTimeMillis();
        assertEquals(1, (int) service.backoffCache.attemptsByKey.get(key).getFirst());
        host.sdk.gameInfo.gameId.set(host.server.getGameId());
        // A different ad unit has its own key, so it is answered well within a second.
        assertTrue(succeeds(host.server.getAdUnitId("REWARDED")));
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertTrue(succeeds(adUnitId));
        // The retried ad unit waits out its backoff, at least 1.5 s after the failure, and its
        // success removes the entry.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertNull(service.backoffCache.attemptsByKey.get(key));
        start = System.currentTimeMillis();
        assertTrue(succeeds(adUnitId));
        assertTrue(System.currentTimeMillis() - start < 1000);

        // Binding a socket and closing it at once leaves a local port with nothing listening, so
        // requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String unreachable = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort();
            host.sdk.hostnameRegistry.hostnames.put(ServiceGroup.ServiceCategory.INSTANTIATION, unreachable);
        }
        assertFalse(succeeds(adUnitId));
        // A connection failure adds nothing to the backoff, so the cache stays empty.
        assertTrue(service.backoffCache.attemptsByKey.isEmpty());
    }

    /**
     * An IOException counts as failure, and so does a response naming a different ad unit.
     */
    private boolean succeeds(String adUnitId) {
        try {
            return adUnitId.equals(service.requestConfiguration(adUnitId, null, null, new HashMap<>(), false)
                    .getAdUnit().getAdUnitName());
        } catch (IOException e) {
            return false;
        }
    }
}
