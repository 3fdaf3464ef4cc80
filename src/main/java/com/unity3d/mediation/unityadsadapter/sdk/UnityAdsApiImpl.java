/*
 * Wraps the Unity Ads SDK's static calls behind UnityAdsApi. Concurrent initialize calls are
 * merged into one SDK initialization: each caller's listener is queued in pendingRequests, and the
 * SDK callback drains the queue with success or failure. Load, show and banner creation pass
 * straight through. The metadata builders turn mediation consent statuses into SDK MetaData keys,
 * and the COPPA check remembers the last explicit value across configs.
 */
package com.unity3d.mediation.unityadsadapter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Size;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.AdapterLoadListener;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;
import com.unity3d.mediation.mediationadapter.errors.AdapterErrorType;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper of the UnityAds SDK APIs.
 *
 */
public class UnityAdsApiImpl implements UnityAdsApi {
    /**
     * Shared singleton; calls only share one initialization through the initializing flag and
     * queue when they go through this same instance.
     */
    public static final UnityAdsApi instance = new UnityAdsApiImpl();

    /**
     * Atomically keeps track of the initialization state. When the initialization is kicked off,
     * this value will be set to true. Once the callback in onInitialized() is hit this value will
     * set to false.
     */
    private final AtomicReference<Boolean> initializing = new AtomicReference<>();

    /**
     * Thread-safe queue of the listeners waiting for Unity Ads to be initialized.
     */
    private final ConcurrentLinkedQueue<AdapterLoadListener> pendingRequests = new ConcurrentLinkedQueue<>();

    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

    /* Last COPPA value received in an AdapterConfig; used when a later config has no "coppa" parameter. */
    private AtomicBoolean coppaFlag;

    /**
     * Synchronized so the check, enqueue and flag set cannot interleave with the drain in
     * onInitialized or onInitializationFailed, which share the same lock.
     */
    @Override
    public synchronized void initialize(Context context, String gameId, boolean isTestMode, boolean isUserConsentRequired, AdapterLoadListener callback) {
        // An already initialized SDK answers at once, and the callback is never queued.
        if (isInitialized()) {
            callback.onAdapterLoaded();
            return;
        }

        pendingRequests.add(callback);
        // Another caller already started the SDK initialization; this listener waits in the queue
        // for that run's callback.
        if (isInitializing()){
            return;
        }
        initializing.set(true);
        // The privacy mode is committed before UnityAds.initialize so it is already set when the
        // SDK starts.
        buildPrivacyMetaData(context, isUserConsentRequired).commit();

        UnityAds.initialize(context, gameId, isTestMode, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                onInitialized();
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                UnityAdsApiImpl.this.onInitializationFailed(unityAdsInitializationError, message);
            }
        });
    }

    /**
     * The AtomicReference starts out null before the first initialize, and null counts as not
     * initializing.
     */
    private boolean isInitializing() {
        Boolean initializing = this.initializing.get();
        return initializing != null && initializing;
    }

    /**
     * Check if the UnityAds SDK has been initialized
     */
    @Override
    public boolean isInitialized() {
        return UnityAds.isInitialized();
    }

    /** Callback when Unity Ads initializes successfully. */
    private synchronized void onInitialized() {
        // Notify all listeners waiting for initialization
        while (!pendingRequests.isEmpty()) {
            // Guards against a null poll, since the queue is concurrent even though draining holds
            // the lock.
            AdapterLoadListener callback = pendingRequests.poll();
            if (callback != null) {
                callback.onAdapterLoaded();
            }
        }
        // Reset only after the queue is empty, so a later initialize starts a fresh SDK call,
        // including a retry after failure.
        initializing.set(false);
    }

    private synchronized void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        while (!pendingRequests.isEmpty()) {
            AdapterLoadListener callback = pendingRequests.poll();
            if (callback != null) {
                // Every waiting listener gets the same network error, whose text is the SDK error
                // name, ": ", then the SDK message.
                callback.onAdapterLoadFailed(AdapterErrorType.ADAPTER_AD_NETWORK_ERROR, error.toString() + ": " + message);
            }
        }
        initializing.set(false);
    }

    @Override
    public void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener loadListener) {
        UnityAds.load(placementId, options, loadListener);
    }

    @Override
    public void show(Context context, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener showListener) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        UnityAds.show((Activity) context, placementId, options, showListener);
    }

    @Override
    public MetaData buildMetaData(Context context, AdapterConfig config) {
        Map<ConsentRegulation, ConsentStatus> consents = config.getConsents();
        // Only GIVEN maps to true and DENIED to false; a missing or other status gives null, and
        // its key is left unset.
        Boolean gdpr = toConsent(consents.get(ConsentRegulation.GDPR));
        Boolean ccpa = toConsent(consents.get(ConsentRegulation.CCPA));

        MetaData data = new MetaData(context);
        if (gdpr != null) {
            data.set("gdpr.consent", gdpr);
        }
        if (ccpa != null){
            data.set("privacy.consent", ccpa);
        }
        // The metadata is committed here, and the returned object is already applied.
        data.commit();
        return data;
    }

    @Override
    public BannerAd createBanner(Context context, String placementId, Size size) {
        return new BannerAdImpl(context, placementId, size);
    }

    private MetaData buildPrivacyMetaData(Context context, boolean userConsentRequired) {
        MetaData data = new MetaData(context);
        data.set("privacy.mode", toPrivacyMode(userConsentRequired));
        return data;
    }

    @Override
    public boolean isCoppaEnabled(AdapterConfig config){
        // For "true" in any case, the result is true and is stored. For "yes", parseBoolean gives
        // false, which is stored. When the parameter is absent, the last stored value is used, or
        // true if none was ever stored.
        String enabled = config.getParameter("coppa");
        boolean coppaEnabled = Boolean.parseBoolean(enabled);
        if (enabled != null) {
            coppaFlag = new AtomicBoolean(coppaEnabled);
            return coppaEnabled;
        }
        return coppaFlag == null ? true : coppaFlag.get();
    }

    private Boolean toConsent(ConsentStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case GIVEN:
                return ConsentValues.TRUE;
            case DENIED:
                return ConsentValues.FALSE;
            default:
                return null;
        }
    }

    private String toPrivacyMode(boolean isUserConsentRequired) {
        // When consent is required the mode is "app", otherwise "none".
        return isUserConsentRequired ? "app" : "none";
    }
}
