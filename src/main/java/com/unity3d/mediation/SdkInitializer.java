/*
 * Runs one-time SDK startup and delivers its result to listeners. initialize moves the state from
 * UNINITIALIZED to INITIALIZING with a compare-and-set and runs performInitialization on the
 * executor. That step fetches configuration, applies it, stores the PII scrubbing flag and starts
 * each configured adapter. A failure resets the state to UNINITIALIZED so initialize can be tried
 * again, and success sets INITIALIZED after an optional configured delay. Listeners that arrive
 * during startup wait in pendingListeners under this instance's lock and are completed or failed
 * with the outcome.
 */
package com.unity3d.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.mediation.errors.SdkInitializationError;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterLoader;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;
import com.unity3d.mediation.diagnostics.ExceptionReporter;
import com.unity3d.mediation.tracking.AdEventReporter;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.adunit.Helpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles initializing the SDK and any adapters used by mediation.
 */
public class SdkInitializer implements InitializationManager {

    public final MediationSdk mediationSdk;
    public final InstantiationService instantiationService;
    public final MediationRegistry mediationRegistry;
    public final AdEventReporter trackingReporter;
    public final EventTracker eventTracker;
    public final SdkMarker contextHolder;
    public final ThreadDispatcher mainThreadExecutor;
    public final ExecutorService executor;
    public final ExceptionReporter errorReporter;
    public final Context context;
    /**
     * Listeners waiting for the outcome; within this class they are read and changed only while
     * holding this instance's lock.
     */
    public final ArrayList<IInitializationListener> pendingListeners;
    public AdapterInitializer adapterInitializer;

    public final AtomicReference<InitializationState> initializationState;

    private static final String ADAPTER_INIT_FAILED = "Initialization has failed due to: ";
    private static final String SDK_INIT_SUCCESFUL =
            "The Unity Mediation SDK has been initialized.";
    private static final String ALREADY_INIT = "Unity Mediation SDK has already initialized.";

    public SdkInitializer(
            MediationSdk mediationSdk,
            InstantiationService instantiationService,
            MediationRegistry mediationRegistry,
            AdEventReporter trackingReporter,
            EventTracker eventTracker,
            SdkMarker contextHolder,
            ThreadDispatcher mainThreadExecutor,
            ExecutorService executor,
            ExceptionReporter errorReporter,
            Context context) {
        this.mediationSdk = mediationSdk;
        this.instantiationService = instantiationService;
        this.mediationRegistry = mediationRegistry;
        this.trackingReporter = trackingReporter;
        this.eventTracker = eventTracker;
        this.contextHolder = contextHolder;
        this.mainThreadExecutor = mainThreadExecutor;
        this.executor = executor;
        this.errorReporter = errorReporter;
        this.context = context;
        this.pendingListeners = new ArrayList<>();
        this.initializationState = new AtomicReference<>(InitializationState.UNINITIALIZED);
    }

    private void initializeAsync(IInitializationListener initListener) {
        performInitialization(initListener);
    }

    @Override
    public void initialize(InitializationConfiguration initConfiguration) {
        Objects.requireNonNull(initConfiguration);
        // Built before the state check so that performInitialization, which reads it on the
        // executor, finds it set.
        adapterInitializer = new AdapterInitializer(this.eventTracker, this.mediationRegistry);
        IInitializationListener initialisationListener = initConfiguration.initializationListener;
        // Only the caller that wins this compare-and-set starts startup; its listener is passed
        // straight to performInitialization instead of being queued.
        if (initializationState.compareAndSet(InitializationState.UNINITIALIZED, InitializationState.INITIALIZING)) {
            mediationSdk.setGameId(initConfiguration);
            eventTracker.trackInitializationCalled("00000000-0000-0000-0000-000000000000");
            trackingReporter.trackInitializeCalled();
            executor.submit(() -> initializeAsync(initialisationListener));
        } else if (initializationState.get() == InitializationState.INITIALIZED) {
            MediationLogger.logInfo(ALREADY_INIT);
            if (initialisationListener != null) {
                mainThreadExecutor.dispatch(initialisationListener::onInitializationComplete);
            }
            notifyPendingListeners();
        } else if (initialisationListener != null) {
            addInitializationListener(initialisationListener);
        }
    }

    /**
     * Runs on the executor thread and blocks it for the network request and any configured delay.
     * The listener passed in is called on the main thread, while queued listeners are called on
     * this thread.
     */
    public final void performInitialization(IInitializationListener initListener) {
        long delay = 0;
        try {
            Map<ConsentRegulation, ConsentStatus> privacy =
                    DataPrivacy.getConsentStatuses(context);
            Sdk.InitializationResponse response =
                    instantiationService.initialize(privacy);
            mediationSdk.applyConfiguration(
                    response.getHostNames(),
                    response.getSdkConfiguration());

            // Without an SDK configuration, delay stays 0 and the registry timeout and diagnostics
            // flag keep their current values.
            if (response.hasSdkConfiguration()) {
                Sdk.InitializationResponse.SdkConfiguration sdkConfig =
                        response.getSdkConfiguration();
                delay = sdkConfig.getInitializationDelayInMilliseconds();
                mediationRegistry.setTimeoutMillis(
                        sdkConfig.getHeaderBiddingTokenFetchTimeoutInMilliseconds());
                eventTracker.setEnabled(
                        sdkConfig.getDiagnosticsEnabled());
            }
            boolean pii = response.getScrubPii();
            SharedPreferences.Editor editor =
                    context.getSharedPreferences(
                            "unity_mediation_data+privacy", Context.MODE_PRIVATE)
                            .edit();
            // apply writes to disk asynchronously, so the flag may not be persisted yet when
            // startup continues.
            editor.putBoolean("scrub_pii", pii);
            editor.apply();

            // Adapters are started one after another on this thread; an unresolved network does
            // not stop the loop.
            for (Sdk.InitializationResponse.AdapterClass cls : response.getAdapterClassList()) {
                HashMap<String, String> initParams = new HashMap<>();
                initParams.putAll(cls.getInitParametersMap());

                AdapterWrapper adapter;
                try {
                    AdNetwork network = Helpers.toAdapterNetwork(cls.getAdnetworkName());
                    AdapterLoader initAdapter;
                    initAdapter = MediationAdaptersManager.INSTANCE.getInitializationAdapterForAdNetwork(network);
                    adapter = new AdapterWrapper((ContextHolder) contextHolder, initAdapter, network);
                } catch (IllegalArgumentException e) {
                    adapter = null;
                    MediationLogger.logInfo(e.getMessage());
                }

                adapterInitializer.loadAdapter(cls, adapter, initParams);
            }
        } catch (Throwable error) {
            // The state is reset first so that a later initialize call can pass the
            // compare-and-set and retry.
            initializationState.set(InitializationState.UNINITIALIZED);
            String message = error.getMessage();
            eventTracker.trackSdkInitializationFailed("00000000-0000-0000-0000-000000000000", message);
            trackingReporter.trackInitializeFailed();
            // An IOException maps to NETWORK_ERROR; any other Throwable maps to UNKNOWN.
            SdkInitializationError initError = error instanceof IOException ? SdkInitializationError.NETWORK_ERROR : SdkInitializationError.UNKNOWN;
            // Queued listeners are failed on this thread under the lock, and the list is emptied
            // so they are not notified a second time.
            synchronized (this) {
                for (IInitializationListener pendingListener : pendingListeners) {
                    pendingListener.onInitializationFailed(initError, message);
                }
                pendingListeners.clear();
            }
            MediationLogger.logError(ADAPTER_INIT_FAILED + message);
            if (initListener != null) {
                mainThreadExecutor.dispatch(
                        () -> initListener.onInitializationFailed(initError, message));
            }
            errorReporter.reportException(error);
            return;
        }

        // The configured delay postpones the INITIALIZED state and all completion callbacks. For
        // 2000 ms, listeners learn of success about two seconds after the adapters were started.
        // An interrupt ends the wait early, restores the interrupt flag and still finishes as
        // initialized.
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }

        // The state is set before the flush. A listener added afterwards sees INITIALIZED and is
        // called directly, and one added earlier is already in the queue, so none is left waiting.
        initializationState.set(InitializationState.INITIALIZED);
        notifyPendingListeners();
        trackingReporter.trackInitializeSucceeded();
        MediationLogger.logInfo(SDK_INIT_SUCCESFUL);
        if (initListener != null) {
            mainThreadExecutor.dispatch(initListener::onInitializationComplete);
        }
    }

    /**
     * In INITIALIZED the listener runs synchronously on the caller's thread rather than being
     * dispatched to the main thread. Any state other than the three listed ignores the listener.
     */
    @Override
    public synchronized void addInitializationListener(IInitializationListener initializationListener) {
        switch (initializationState.get()) {
            case UNINITIALIZED:
            case INITIALIZING:
                pendingListeners.add(initializationListener);
                break;
            case INITIALIZED:
                initializationListener.onInitializationComplete();
                break;
            default:
                break;
        }
    }

    /**
     * Calls each queued listener on the current thread while holding the lock, then empties the
     * queue so no listener is completed twice.
     */
    public final synchronized void notifyPendingListeners() {
        for (IInitializationListener listener : pendingListeners) {
            listener.onInitializationComplete();
        }
        pendingListeners.clear();
    }

    @Override
    public InitializationState getInitializationState() {
        return initializationState.get();
    }
}
