/*
 * Loads mediated banner ads into this view and replaces them on refresh. load() marks the ad as
 * LOADING and hands startLoad to the background executor. startLoad collects the request data,
 * fetches bid tokens and the ad unit's configuration, then runs the waterfall through reloadAd. A
 * loaded ad is swapped in on the main thread. Any failure goes to handleLoadFailure, which tells
 * the app listener either that the first load failed or that a refresh failed. loadedAd,
 * destroyed, reloadTimer and refreshCount are shared between the background load, the main thread
 * and destroy().
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.unity3d.mediation.adunit.AdStateMachine;
import com.unity3d.mediation.advertising.VisibilityTracker;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.InitParams;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerAd;
import com.unity3d.mediation.tracking.ConfigurationInfo;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.TrackingConfig;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfall.LineItem;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A view that loads banner ads of an ad unit into itself and reloads them at the configured refresh rate.
 */
public class BannerAdView extends FrameLayout {

    /**
     * Receives the banner adapter's events.
     */
    public interface BannerEventListener extends RewardedAdapterBinding {
        void onBannerReady();

        void onBannerClicked();
    }

    public final Activity activity;
    public final String adUnitId;
    public final BannerAdViewSize size;
    public final ExecutorService backgroundExecutor;
    public final EventTracker eventTracker;
    public final MediationRegistry mediationRegistry;
    public final ConfigurationFetcher configService;
    public final AdLoader adLoader;
    public final ThreadDispatcher mainThreadDispatcher;
    public final ActivityLifecycleTracker lifecycleTracker;
    public final AdStateMachine adStateMachine;

    public final AtomicReference<VisibilityTracker> visibilityTracker = new AtomicReference<>();
    /**
     * The ad currently in use. getAndSet hands each replaced ad to exactly one caller, which
     * destroys it.
     */
    public final AtomicReference<BannerAd> loadedAd = new AtomicReference<>();
    public final AtomicReference<String> loadedAdUnitId = new AtomicReference<>();
    /**
     * Refresh counter. While it is 0, a failure is reported as a failed first load rather than a
     * failed refresh.
     */
    public final AtomicInteger refreshCount = new AtomicInteger();
    public final CountDownLatch loadLatch = new CountDownLatch(1);
    public volatile IBannerAdViewListener bannerAdViewListener;
    /**
     * Null until assigned. While it is null, failed refreshes schedule nothing and destroy() has
     * no reload thread to stop.
     */
    public volatile BannerReloadTimer reloadTimer;
    public long loadedAtMillis;
    /**
     * Volatile so that the main-thread check in onLoaded sees a destroy() made on another thread.
     */
    volatile boolean destroyed;

    /**
     * Passed to each BannerAdLoader. Only clicks are acted on; they reach the app's listener on
     * the main thread.
     */
    public final BannerEventListener bannerEventListener = new BannerEventListener() {
        @Override
        public void onBannerReady() {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onBannerClicked() {
            mainThreadDispatcher.dispatch(() -> {
                // The volatile field is read once, so a concurrent setListener(null) cannot slip
                // in between the null check and the call.
                IBannerAdViewListener listener = bannerAdViewListener;
                if (listener != null) {
                    listener.onBannerAdViewClick(BannerAdView.this);
                }
            });
        }
    };

    public BannerAdView(Activity activity, String adUnitId, BannerAdViewSize size) {
        super(activity);
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.size = size;
        // Every collaborator comes from MediationSdkImpl.instance, so the constructor needs the
        // instance that UnityMediation.initialize creates.
        this.backgroundExecutor = MediationSdkImpl.instance.getExecutorService();
        this.eventTracker = MediationSdkImpl.instance.getEventTracker();
        this.mediationRegistry = MediationSdkImpl.instance.getMediationRegistry();
        this.configService = MediationSdkImpl.instance.getConfigurationFetcher();
        this.adLoader = MediationSdkImpl.instance.getAdLoader();
        this.mainThreadDispatcher = MediationSdkImpl.instance.getMainThreadDispatcher();
        this.lifecycleTracker = new ActivityLifecycleTracker(MediationSdkImpl.instance.getSdkContext(), activity);
        this.adStateMachine = new AdStateMachine(adUnitId);
    }

    public void setListener(IBannerAdViewListener listener) {
        bannerAdViewListener = listener;
    }

    /**
     * Loads a banner: bid tokens, the ad unit's configuration, then its waterfall.
     */
    public void load() {
        // The state is set before the background work starts, because handleLoadFailure only
        // resets it from LOADING.
        adStateMachine.setState(AdState.LOADING);
        backgroundExecutor.submit(this::startLoad);
    }

    private void startLoad() {
        // Consents and the "scrub_pii" preference are read fresh on each load, so changes made
        // before a load take effect.
        AdObjectData<BannerAd> adObjectData = new AdObjectData<>(AdFormat.AD_UNIT_FORMAT_BANNER, adUnitId, activity.getPackageName(),
            DataPrivacy.getConsentStatuses(activity), activity.getSharedPreferences("unity_mediation_data+privacy", Context.MODE_PRIVATE).getBoolean("scrub_pii", false),
            null, new BannerAdLoader(activity, size, bannerEventListener));
        try {
            // Bid tokens are fetched before the configuration request, since they are its
            // argument. A throw from either step lands in the catch below. Each fetch gets a new
            // random request id.
            Sdk.ConfigurationResponse configResponse = configService.fetchConfiguration(adObjectData, UUID.randomUUID().toString(),
                mediationRegistry.fetchBidTokens(adUnitId, InitParams.BANNER));
            TrackingConfig trackingConfig = new ConfigurationInfo(configResponse);
            // The refresh interval from the configuration travels with the callback to the shower
            // and to the failure path.
            long refreshMillis = configResponse.getAdUnit().getRefreshRateInMilliseconds();
            reloadAd(new LoadCallback<BannerAd>() {
                @Override
                public void onLoaded(BannerAd ad, LineItem lineItem) {
                    // on the main thread, where destroy() runs: a destroyed view destroys the ad it is handed
                    mainThreadDispatcher.dispatch(() -> {
                        if (destroyed) {
                            ad.destroy();
                            return;
                        }
                        // For example, on the second load the first ad comes back here and is
                        // destroyed, and the new ad takes its place.
                        BannerAd previous = loadedAd.getAndSet(ad);
                        if (previous != null) {
                            previous.destroy();
                        }
                        // The shower receives the refresh number that follows the current counter,
                        // which is 1 when the counter is still 0.
                        ad.setViewListener(new BannerAdShower(BannerAdView.this, this, configResponse, adObjectData,
                            trackingConfig, refreshMillis, refreshCount.get() + 1, adUnitId));
                    });
                }

                @Override
                public void onLoadFailed(LoadError error, String reason) {
                    // The failure path receives this callback and the configuration, so a failed
                    // refresh can be retried with the same setup.
                    handleLoadFailure(this, configResponse, adObjectData, trackingConfig, refreshMillis, refreshCount.get(), error, reason);
                }
            }, configResponse, adObjectData, trackingConfig, refreshMillis);
        } catch (Throwable t) {
            // No configuration exists here, so the callback, configuration and tracking are null
            // and the interval is 0. A LoadErrorException keeps its own error; any other throwable
            // is reported as UNKNOWN.
            handleLoadFailure(null, null, adObjectData, null, 0, refreshCount.get(),
                t instanceof LoadErrorException ? ((LoadErrorException) t).loadError : LoadError.UNKNOWN, t.getMessage());
        }
    }

    /**
     * Runs the configured waterfall again; the callback replaces the shown ad.
     */
    public void reloadAd(LoadCallback<BannerAd> loadCallback, Sdk.ConfigurationResponse configResponse,
                         AdObjectData<BannerAd> adObjectData, TrackingConfig trackingConfig, long refreshMillis) {
        // Each run builds a fresh waterfall config from the response, with a new request id. The
        // start time uses elapsedRealtime, which keeps counting through wall-clock changes.
        adLoader.load(new AdUnitConfigBuilder(configResponse).build(), loadCallback, adObjectData, trackingConfig,
            UUID.randomUUID().toString(), SystemClock.elapsedRealtime(), refreshCount.get() + 1);
    }

    public void handleLoadFailure(LoadCallback<BannerAd> loadCallback, Sdk.ConfigurationResponse configResponse,
                                  AdObjectData<BannerAd> adObjectData, TrackingConfig trackingConfig, long refreshMillis,
                                  int refreshCount, LoadError error, String message) {
        // The state is reset only if it is still LOADING. Any other state set in the meantime is
        // left as it is.
        adStateMachine.state.compareAndSet(AdState.LOADING, AdState.UNLOADED);
        eventTracker.trackAdUnitLoadFailed(AdFormat.AD_UNIT_FORMAT_BANNER, adUnitId, "00000000-0000-0000-0000-000000000000", error, 0L, null);
        // Listener calls and timer scheduling both happen on the main thread.
        mainThreadDispatcher.dispatch(() -> {
            IBannerAdViewListener listener = bannerAdViewListener;
            // With a count of 0 the app receives onBannerAdViewFailedLoad. With a count of 2 it
            // receives onBannerAdViewRefreshed carrying the error, and another reload follows
            // after refreshMillis.
            if (refreshCount > 0) {
                // a failed reload keeps the shown ad and the refresh going
                if (listener != null) {
                    listener.onBannerAdViewRefreshed(this, error, message);
                }
                if (reloadTimer != null) {
                    reloadTimer.scheduleReload(refreshMillis);
                }
            } else if (listener != null) {
                listener.onBannerAdViewFailedLoad(this, error, message);
            }
        });
    }

    /**
     * Removes the banner, destroys the adapter's ad and stops the reloads.
     */
    public synchronized void destroy() {
        // The flag is set first, so an ad that loads later destroys itself in onLoaded instead of
        // being shown.
        destroyed = true;
        removeAllViews();
        // The ad slot is cleared with getAndSet, so the current ad is destroyed once and no later
        // swap sees it.
        BannerAd ad = loadedAd.getAndSet(null);
        if (ad != null) {
            ad.destroy();
        }
        BannerReloadTimer timer = reloadTimer;
        if (timer != null) {
            // The lifecycle observer is removed and the handler thread quit, so no further reloads
            // are triggered.
            lifecycleTracker.listeners.remove(timer.lifecycleObserver);
            timer.reloadHandler.handlerThread.quit();
        }
    }
}
