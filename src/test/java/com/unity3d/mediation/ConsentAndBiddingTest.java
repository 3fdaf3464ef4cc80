/*
 * Checks two kinds of data that reach the local MediationServer. First, consent set through
 * DataPrivacy before initialize reaches both the initialization and the configuration request, and
 * also Unity Ads MetaData. Second, bid tokens from registered header bidding adapters reach the
 * configuration request. A third test calls MediationRegistry.fetchBidTokens directly. It shows
 * that an adapter which never answers is left out once the registry's timeout passes, and that a
 * timeout below 100 ms is ignored.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.AdapterConfiguration;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums.PermissionStatus;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.InitListener;
import com.unity3d.mediation.mediationadapter.InitParams;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndBiddingTest {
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
    public void consentReachesTheServiceAndUnityAds() {
        // Consent is given before initialize, so it is already known when the first request is
        // built.
        DataPrivacy.userGaveConsent(ConsentStatus.GIVEN, ConsentRegulation.GDPR, host.activity);
        DataPrivacy.userGaveConsent(ConsentStatus.DENIED, ConsentRegulation.CCPA, host.activity);
        assertEquals("complete", host.initialize());
        // Clearing after initialization means the values asserted below were committed again by
        // the time the load finished.
        MetaData.COMMITTED.clear();
        assertEquals("loaded", loadInterstitial());
        // The order is GDPR, CCPA, PIPL: GIVEN maps to GIVEN, DENIED maps to REFUSED, and PIPL was
        // never set, so it is UNKNOWN.
        List<PermissionStatus> expected = List.of(PermissionStatus.PERMISSION_STATUS_GIVEN,
                PermissionStatus.PERMISSION_STATUS_REFUSED, PermissionStatus.PERMISSION_STATUS_UNKNOWN);
        Sdk.InitializationRequest.PrivacyInformation.LawConsent init =
                host.server.getInitializationRequests().get(0).getPrivacyInformation().getLawConsent();
        assertEquals(expected, List.of(init.getGdpr(), init.getCcpa(), init.getPiplPersonalization()));
        Sdk.ConfigurationRequest.PrivacyInformation.LawConsent config =
                host.server.getConfigurationRequests().get(0).getPrivacyInformation().getLawConsent();
        assertEquals(expected, List.of(config.getGdpr(), config.getCcpa(), config.getPiplPersonalization()));
        // GDPR given commits true to gdpr.consent, and CCPA denied commits false to
        // privacy.consent.
        assertEquals(true, MetaData.COMMITTED.get("gdpr.consent"));
        assertEquals(false, MetaData.COMMITTED.get("privacy.consent"));
    }

    @Test
    public void headerBiddingTokenReachesTheConfigurationRequest() {
        // The adapter is registered before initialize, so its token is fetched for the later
        // configuration request.
        host.sdk.mediationRegistry.registerAdapter("ADMOB", bidder(Enums.AdNetworkName.ADMOB, "admob-token"));
        assertEquals("complete", host.initialize());
        assertEquals("loaded", loadInterstitial());
        List<Sdk.ConfigurationRequest.AdapterConfiguration> configs =
                host.server.getConfigurationRequests().get(0).getAdapterConfigsList();
        // The single registered bidder gives exactly one adapter configuration, carrying its
        // network, token and getParameters extras.
        assertEquals(1, configs.size());
        assertEquals(Enums.AdNetworkName.ADMOB, configs.get(0).getAdnetworkName());
        assertEquals("admob-token", configs.get(0).getToken());
        assertEquals(Map.of("k", "v"), configs.get(0).getExtraMap());
    }

    @Test
    public void tokenFetchLeavesOutAnAdapterSilentPastTheTimeout() {
        MediationRegistry registry = host.sdk.mediationRegistry;
        registry.registerAdapter("ADMOB", bidder(Enums.AdNetworkName.ADMOB, "admob-token"));
        registry.registerAdapter("VUNGLE", bidder(Enums.AdNetworkName.VUNGLE, null));
        // 1000 ms is kept; the next call's 50 ms would be ignored, so the wait below must last at
        // least 1000 ms.
        registry.setTimeoutMillis(1000);
        registry.setTimeoutMillis(50); // below 100 ms: ignored
        // ADMOB answers at once, while VUNGLE never calls its listener, so this call returns only
        // after the timeout.
        List<AdapterConfiguration> tokens = registry.fetchBidTokens("Interstitial_Android", InitParams.INTERSTITIAL);
        // Measured from the moment the silent adapter was asked, not from the start of the call.
        long waited = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - silentAskedAt);
        assertEquals(1, tokens.size());
        assertEquals("admob-token", tokens.get(0).token);
        // At least 1000 ms shows that the 50 ms setting did not apply; the upper bound of 10000 ms
        // only catches a hang.
        assertTrue("waited " + waited, waited >= 1000 && waited < 10000);
    }

    /**
     * Volatile, so the test thread sees the time written by whichever thread calls fetchBidToken.
     */
    private volatile long silentAskedAt;

    /** A header bidder answering the token at once, or never when the token is null. */
    private MediationAdapter bidder(Enums.AdNetworkName network, String token) {
        return new MediationAdapter() {
            @Override
            public Enums.AdNetworkName getAdNetworkName() {
                return network;
            }

            @Override
            public void fetchBidToken(InitListener listener, InitParams params, long timeoutMillis) {
                // A null token means the listener is never called, which is how the silent bidder
                // is made.
                if (token != null) {
                    listener.onInitialized(token);
                } else {
                    silentAskedAt = System.nanoTime();
                }
            }

            @Override
            public Map<String, String> getParameters() {
                return Map.of("k", "v");
            }

            @Override
            public InitState getInitState() {
                // Reports INITIALIZED, so the registry asks this adapter for a token.
                return InitState.INITIALIZED;
            }
        };
    }

    /**
     * Loads the server's interstitial ad unit and returns "loaded", or the error and message of
     * the failure.
     */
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
