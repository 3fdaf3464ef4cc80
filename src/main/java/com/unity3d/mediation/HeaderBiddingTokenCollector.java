/*
 * Gathers header-bidding tokens from registered adapters in parallel and returns them as adapter
 * configurations. registerAdapter fills a map keyed by an adapter-details string, and
 * setTimeoutMillis adjusts a shared timeout. fetchBidTokens asks each registered adapter for a
 * token, counts down a latch as each reply arrives and waits up to the timeout. It then builds
 * results from whichever tokens arrived in time. Each adapter's success or failure is reported to
 * the event tracker along with its elapsed time and init state.
 */
package com.unity3d.mediation;

import android.os.SystemClock;

import com.unity3d.mediation.adunit.Helpers;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.instantiationservice.AdapterConfiguration;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.errors.InitErrorType;
import com.unity3d.mediation.mediationadapter.InitListener;
import com.unity3d.mediation.mediationadapter.InitParams;
import com.unity3d.mediation.tracking.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HeaderBiddingTokenCollector implements MediationRegistry {
    /**
     * Keyed by the adapter-details string; registering the same key again replaces the earlier
     * adapter.
     */
    public final HashMap<String, MediationAdapter> adapters;
    /**
     * Starts at 100 and can only be raised; the same value is passed to each adapter's fetch and
     * bounds the overall wait.
     */
    public long timeoutMillis;
    public final EventTracker eventTracker;

    public HeaderBiddingTokenCollector(EventTracker eventTracker) {
        this.timeoutMillis = 100L;
        this.adapters = new HashMap<>();
        this.eventTracker = eventTracker;
    }

    @Override
    public void registerAdapter(final String adapterDetails, MediationAdapter adapterInstance) {
        // Null or empty keys are dropped without registering anything.
        if (adapterDetails == null || adapterDetails.isEmpty()) {
            return;
        }
        adapters.put(adapterDetails, adapterInstance);
    }

    @Override
    public void setTimeoutMillis(long timeoutMillis) {
        // Values under 100 leave the current timeout unchanged; for example 50 is ignored while
        // 250 is stored.
        if (timeoutMillis < 100L) {
            // ignore a bad value
            return;
        }
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public ArrayList<AdapterConfiguration> fetchBidTokens(final String adUnitId, final InitParams initParams) {
        ArrayList<AdapterConfiguration> tokens = new ArrayList<>();

        // short circuit: fast response if there are no registered adapters
        if (adapters.isEmpty()) {
            return tokens;
        }

        // Replies can arrive on other threads while the caller waits, so tokens are written into a
        // concurrent map that is read after the wait.
        final ConcurrentHashMap<String, String> bidTokens = new ConcurrentHashMap<>();
        // One count per adapter, and each callback counts down once, so the wait ends early when
        // all adapters have replied.
        final CountDownLatch latch = new CountDownLatch(adapters.size());
        for (final Map.Entry<String, MediationAdapter> adapterEntry : adapters.entrySet()) {

            final MediationAdapter adapter = adapterEntry.getValue();
            final Enums.AdNetworkName adNetwork = adapter.getAdNetworkName();
            final long startTime = SystemClock.elapsedRealtime();
            // Built before the request, so the message records the adapter's init state at request
            // time.
            final String errorPrefix = "Unable to retrieve header bidding token for ad network: "
                + adNetwork + ", adapterVersion: " + Helpers.getAdapterVersion(adNetwork)
                + ", sdkVersion: " + Helpers.getAdNetworkSdkVersion(adNetwork) + ", adapterInitializationState: "
                + adapter.getInitState().name() + ", due to:";
            adapter.fetchBidToken(new InitListener() {

                @Override
                public void onInitialized(String token) {
                    // A null or empty token is counted as a NO_TOKEN failure and is not stored.
                    if (token != null && !token.isEmpty()) {
                        bidTokens.put(adapterEntry.getKey(), token);
                        eventTracker.trackHeaderBiddingTokenSucceeded(adUnitId, Helpers.toAdapterNetwork(adNetwork),
                            Helpers.elapsedSince(startTime), adapter.getInitState());
                    } else {
                        String errorMessage = errorPrefix
                                + " null or missing token returned by the ad network.";
                        MediationLogger.logInfo(errorMessage);

                        eventTracker.trackHeaderBiddingTokenFailed(adUnitId, Helpers.toAdapterNetwork(adNetwork),
                                adapter.getInitState(), InitErrorType.NO_TOKEN,
                                errorMessage, Helpers.elapsedSince(startTime));
                    }
                    // Counted down on both branches so a reply without a token still releases the
                    // wait.
                    latch.countDown();
                }

                @Override
                public void onInitializationFailed(InitErrorType errorType, String message) {
                    long adapterInitializationSeconds = Helpers.elapsedSince(startTime);
                    String errorMessage = errorPrefix + " " + message
                        + " Whole token fetch operation took "
                        + adapterInitializationSeconds + " ms.";

                    eventTracker.trackHeaderBiddingTokenFailed(adUnitId,
                            Helpers.toAdapterNetwork(adapterEntry.getValue().getAdNetworkName()),
                            adapter.getInitState(), errorType, errorMessage,
                            adapterInitializationSeconds);
                    latch.countDown();
                }
            }, initParams, timeoutMillis);
        }

        try {
            // Returns after timeoutMillis even if some adapters have not answered; late replies
            // are not waited for.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method carries on, returning whatever tokens
            // have already arrived.
            Thread.currentThread().interrupt();
        }

        // One configuration per stored token, with the adapter looked up again by key for its
        // network, parameters and versions; for example, 3 adapters where 2 reply with tokens and
        // 1 times out yield 2 entries.
        for (ConcurrentHashMap.Entry<String, String> adapterToken : bidTokens.entrySet()) {
            MediationAdapter mediationAdapter = adapters.get(adapterToken.getKey());
            Enums.AdNetworkName adNetworkName = mediationAdapter.getAdNetworkName();
            tokens.add(new AdapterConfiguration(adNetworkName, bidTokens.get(adapterToken.getKey()), mediationAdapter.getParameters(), Helpers.getAdapterVersion(adNetworkName), Helpers.getAdNetworkSdkVersion(adNetworkName)));
        }
        return tokens;
    }
}
