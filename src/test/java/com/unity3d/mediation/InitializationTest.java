/*
 * Checks UnityMediation.initialize against the local MediationServer. It covers success and the
 * request's app id, an empty game id, an unreachable service with a retry afterwards, repeated and
 * concurrent calls, and how the service's configuration is applied. Each test starts from a fresh
 * TestHost, so the SDK instance and the server are new. Results are read as strings from
 * TestHost.initialize, and the server's recorded requests and events.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.tracking.v2.proto.AdUnitAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InitializationTest {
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
    public void initializesAgainstTheService() {
        assertEquals("complete", host.initialize());
        assertEquals(InitializationState.INITIALIZED, UnityMediation.getInitializationState());
        // The game id passed to initialize is sent as the request's app id.
        assertEquals(host.server.getGameId(), host.server.getInitializationRequests().get(0).getAppId());
    }

    @Test
    public void emptyGameIdFailsWithoutAskingTheService() {
        // An empty game id fails at once with UNKNOWN, and no request reaches the server.
        assertEquals("UNKNOWN: Game id is empty. Please make sure a valid id is passed.", host.initialize(""));
        assertEquals(InitializationState.UNINITIALIZED, UnityMediation.getInitializationState());
        assertTrue(host.server.getInitializationRequests().isEmpty());
    }

    @Test
    public void unreachableServiceFailsWithNetworkErrorAndAllowsAnotherTry() throws Exception {
        // With the server stopped, the initialization request cannot connect.
        host.server.stop();
        String outcome = host.initialize();
        // The message names the failed URL, which is the base URL followed by /v1/initialize.
        assertTrue(outcome, outcome.startsWith("NETWORK_ERROR: Request to " + host.server.getBaseUrl() + "/v1/initialize failed"));
        assertEquals(InitializationState.UNINITIALIZED, UnityMediation.getInitializationState());
        // start returns the new base URL; only the INSTANTIATION host is updated, and that is
        // enough for initialize to succeed.
        host.sdk.hostnameRegistry.hostnames.put(ServiceGroup.ServiceCategory.INSTANTIATION, host.server.start());
        // The failure left the state UNINITIALIZED, so a second attempt runs instead of repeating
        // the old result.
        assertEquals("complete", host.initialize());
    }

    @Test
    public void secondInitializeAnswersCompleteWithoutAnotherRequest() {
        assertEquals("complete", host.initialize());
        // Once initialized, a second call reports complete without sending another request.
        assertEquals("complete", host.initialize());
        assertEquals(1, host.server.getInitializationRequests().size());
    }

    @Test
    public void initializeWhileInitializingAnswersBothListeners() {
        AtomicReference<String> first = new AtomicReference<>();
        // The first call is not awaited, so the second one starts while the first is still in
        // flight.
        UnityMediation.initialize(new InitializationConfiguration(host.activity, host.server.getGameId(), TestHost.outcomeListener(first)));
        assertEquals("complete", host.initialize());
        TestHost.await(() -> first.get() != null);
        assertEquals("complete", first.get());
        // Both listeners hear complete from a single initialization request.
        assertEquals(1, host.server.getInitializationRequests().size());
    }

    @Test
    public void appliesTheServiceConfiguration() {
        Map<ServiceGroup.ServiceCategory, String> hostnames = host.sdk.hostnameRegistry.hostnames;
        // Every host except INSTANTIATION is pointed at port 1, which cannot answer; after
        // initialize they must all come from the service.
        hostnames.replaceAll((category, url) -> category == ServiceGroup.ServiceCategory.INSTANTIATION ? url : "http://localhost:1");
        // The limiter, retrier and scrub_pii are set to values different from what the service
        // sends, so the assertions show the service's values replaced them.
        host.sdk.loadRateLimiter.maxLoadsPerWindow.set(9);
        host.sdk.loadRateLimiter.loadWindowMillis.set(1);
        host.sdk.requestRetrier.maxAttempts = 0;
        SharedPreferences privacy = host.activity.getSharedPreferences("unity_mediation_data+privacy", Context.MODE_PRIVATE);
        privacy.edit().putBoolean("scrub_pii", true).commit();
        // The server's configuration turns diagnostics off.
        host.server.setDiagnosticsEnabled(false);

        assertEquals("complete", host.initialize());
        hostnames.values().forEach(url -> assertEquals(host.server.getBaseUrl(), url));
        // The service sets 3 loads per 30000 ms window and 5 retry attempts.
        assertEquals(3, host.sdk.loadRateLimiter.maxLoadsPerWindow.get());
        assertEquals(30000, host.sdk.loadRateLimiter.loadWindowMillis.get());
        assertEquals(5, host.sdk.requestRetrier.maxAttempts);
        // The default true is returned only when the key is missing, so false means the service's
        // configuration wrote false.
        assertFalse(privacy.getBoolean("scrub_pii", true));
        // Diagnostics off: an ad load after initialization sends tracking events but no diagnostic event.
        assertEquals("loaded", loadInterstitial());
        // Waits for the configuration success event first, so the empty diagnostics check is not
        // made too early.
        TestHost.await(() -> host.server.getAdUnitEvents().stream().anyMatch(e ->
                e.getEventType() == AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_SUCCESS));
        assertTrue(host.server.getDiagnosticEvents().isEmpty());
    }

    private String loadInterstitial() {
        AtomicReference<String> outcome = new AtomicReference<>();
        new InterstitialAd(host.activity, host.server.getAdUnitId("INTERSTITIAL")).load(new IInterstitialAdLoadListener() {
            @Override
            public void onInterstitialLoaded(InterstitialAd ad) {
                outcome.set("loaded");
            }

            @Override
            public void onInterstitialFailedLoad(InterstitialAd ad, LoadError error, String msg) {
                outcome.set(error + ": " + msg);
            }
        });
        TestHost.await(() -> outcome.get() != null);
        return outcome.get();
    }
}
