/*
 * Adapts one ad network's `AdapterLoader` to the `MediationAdapter` interface and tracks its
 * initialization state. `fetchBidToken` races the adapter's init callback against a timer, and a
 * shared flag lets only the first outcome reach the caller. `initialize` stores the configuration,
 * sets the state to `INITIALIZING`, and moves the state to `INITIALIZED` or `FAILED` from the
 * adapter's load callback before passing it on.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.AdapterLoadListener;
import com.unity3d.mediation.mediationadapter.AdapterLoader;
import com.unity3d.mediation.mediationadapter.InitListener;
import com.unity3d.mediation.mediationadapter.InitParams;
import com.unity3d.mediation.mediationadapter.errors.AdapterErrorType;
import com.unity3d.mediation.mediationadapter.errors.InitErrorType;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class AdapterWrapper implements MediationAdapter {
    public final ContextHolder context;
    public final AdapterLoader adapterBridge;
    public final AdNetwork adNetwork;
    /**
     * An empty map until `initialize` replaces it with the given configuration; `getParameters`
     * returns that same map.
     */
    public Map<String, String> config;
    /**
     * Starts `UNINITIALIZED`; `initialize` and its callbacks move it forward.
     */
    public AtomicReference<InitState> state;

    public AdapterWrapper(ContextHolder context, AdapterLoader adapterBridge, AdNetwork adNetwork) {
        this.context = context;
        this.adapterBridge = adapterBridge;
        this.adNetwork = adNetwork;
        this.config = new HashMap<>();
        this.state = new AtomicReference<>(InitState.UNINITIALIZED);
    }

    @Override
    public Enums.AdNetworkName getAdNetworkName() {
        // A null network, or one with no case below, maps to `UNRECOGNIZED`.
        if (adNetwork != null) {
            switch (adNetwork) {
                case VUNGLE:
                    return Enums.AdNetworkName.VUNGLE;
                case UNITY:
                    return Enums.AdNetworkName.UNITY;
                case ADCOLONY:
                    return Enums.AdNetworkName.ADCOLONY;
                case APPLOVIN:
                    return Enums.AdNetworkName.APPLOVIN;
                case SNAPCHAT:
                    return Enums.AdNetworkName.SNAPCHAT;
                case MOPUB:
                    return Enums.AdNetworkName.MOPUB;
                case IRONSOURCE:
                    return Enums.AdNetworkName.IRONSOURCE;
                case ADMOB:
                    return Enums.AdNetworkName.ADMOB;
                case MINTEGRAL:
                    return Enums.AdNetworkName.MINTEGRAL;
                case FACEBOOK:
                    return Enums.AdNetworkName.FACEBOOK;
            }
        }

        return Enums.AdNetworkName.UNRECOGNIZED;
    }

    @Override
    public void fetchBidToken(final InitListener listener, InitParams params, final long timeoutMillis) {
        // Whichever of timer or adapter callback flips this flag first delivers the only outcome;
        // later ones are dropped.
        final AtomicBoolean completed = new AtomicBoolean(false);

        // set up a time out if the SDK never responds
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // For a 3000 ms timeout, an adapter answer at 3500 ms finds the flag already set,
                // and only the timeout failure is delivered.
                if (completed.compareAndSet(false, true)) {
                    listener.onInitializationFailed(InitErrorType.AD_NETWORK_TIMED_OUT, "Failed to retrieve token in " + timeoutMillis + " ms.");
                }
                // The timer cancels itself whether or not it won the race.
                timer.cancel();
            }
        }, timeoutMillis);

        this.adapterBridge.initialize(this.context.context, params, new InitListener() {
            @Override
            public void onInitializationFailed(InitErrorType errorType, String reason) {
                if (completed.compareAndSet(false, true)) {
                    listener.onInitializationFailed(errorType, reason);
                    // Only the winning callback cancels the timer; if the timeout won, the timer
                    // has already cancelled itself.
                    timer.cancel();
                }
            }

            @Override
            public void onInitialized(String token) {
                if (completed.compareAndSet(false, true)) {
                    listener.onInitialized(token);
                    timer.cancel();
                }
            }
        });
    }

    /**
     * The state and config are set before the adapter is asked to load, so `getInitState` reports
     * `INITIALIZING` while the load runs.
     */
    public void initialize(final AdapterLoadListener listener, Map configuration) {
        this.state.set(InitState.INITIALIZING);
        this.config = configuration;

        AdapterConfig adapterConfig = new AdapterConfig(configuration, DataPrivacy.getConsentStatuses(this.context.context));
        this.adapterBridge.loadAd(this.context.context, new AdapterLoadListener() {
            @Override
            public void onAdapterLoaded() {
                // The state changes only from `INITIALIZING`, so a `FAILED` state set earlier is
                // not overwritten; the listener is still notified either way.
                AdapterWrapper.this.state.compareAndSet(InitState.INITIALIZING, InitState.INITIALIZED);
                listener.onAdapterLoaded();
            }

            @Override
            public void onAdapterLoadFailed(AdapterErrorType errorCode, String errorMessage) {
                // A failure sets `FAILED` whatever the current state is.
                AdapterWrapper.this.state.set(InitState.FAILED);
                listener.onAdapterLoadFailed(errorCode, errorMessage);
            }
        }, adapterConfig);
    }

    @Override
    public Map<String, String> getParameters() {
        return this.config;
    }

    @Override
    public InitState getInitState() {
        return this.state.get();
    }
}
