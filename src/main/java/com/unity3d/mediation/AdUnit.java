/*
 * Manages one ad unit's load and show cycle. `loadAd` runs on the caller's thread: it checks the
 * rate limit, moves the state machine to loading, records tracking events and hands the work to
 * the executor. `startLoad` fetches bid tokens and the configuration, then lets the `AdLoader` run
 * the waterfall. Its callback fills the impression data and the atomic ad references before
 * marking the unit `LOADED`. `showAd` moves the state machine into showing and hands the stored
 * adapter to the activity. Any load or show failure resets the state to `UNLOADED`, so a new load
 * can start.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.unity3d.mediation.adunit.AdStateException;
import com.unity3d.mediation.adunit.AdStateMachine;
import com.unity3d.mediation.adunit.LoadListener;
import com.unity3d.mediation.adunit.ShowCallback;
import com.unity3d.mediation.advertising.AdvertisingIdSource;
import com.unity3d.mediation.diagnostics.ExceptionReporter;
import com.unity3d.mediation.errors.ErrorCode;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.AdapterConfiguration;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.InitParams;
import com.unity3d.mediation.mediationadapter.ad.AdAdapter;
import com.unity3d.mediation.mediationadapter.ad.AdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.AdShowListener;
import com.unity3d.mediation.tracking.AdEventReporter;
import com.unity3d.mediation.tracking.ConfigurationInfo;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.TrackingConfig;
import com.unity3d.mediation.tracking.TrackingReporter;
import com.unity3d.mediation.tracking.v2.proto.AdFormat;
import com.unity3d.mediation.waterfall.LineItem;
import com.unity3d.mediation.waterfall.LoaderFactory;
import com.unity3d.mediation.waterfall.WaterfallConfig;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * `A` is the adapter type; its load and show listeners are `L` and `S`. Subclasses supply
 * `createLoader`, which ties a concrete adapter type to the waterfall loader.
 */
public abstract class AdUnit<L extends AdLoadListener, S extends AdShowListener, A extends AdAdapter<L, S>> {
    /**
     * Constructor for AdUnit.
     *
     * @param activity - Activity object, generally the activity that created the AdUnit.
     * @param adUnitId - Ad Unit Id that's to be used for configuration, process control, and reporting.
     */
    public AdUnit(Activity activity, String adUnitId, AdFormat adUnitFormat) {
        // Reads every collaborator from the shared `MediationSdkImpl.instance`, so that instance
        // must already exist when an ad unit is built this way.
        this(activity, adUnitId, adUnitFormat,
            MediationSdkImpl.instance.getExecutorService(),
            MediationSdkImpl.instance.getEventTracker(),
            MediationSdkImpl.instance.getTrackingReporter(),
            MediationSdkImpl.instance.getMediationRegistry(),
            MediationSdkImpl.instance.getInitializationManager(),
            MediationSdkImpl.instance.getAdvertisingIdSource(),
            MediationSdkImpl.instance.getGameInfo(),
            MediationSdkImpl.instance.getConfigurationFetcher(),
            MediationSdkImpl.instance.getAdLoader(),
            MediationSdkImpl.instance.getExceptionReporter(),
            MediationSdkImpl.instance.getLoadLimiter());
    }

    /**
     * Constructor with locally provided resources.
     */
    public AdUnit(
        Activity activity,
        String adUnitId,
        AdFormat adUnitFormat,
        ExecutorService executorService,
        EventTracker eventTracker,
        AdEventReporter trackingReporter,
        MediationRegistry mediationRegistry,
        InitializationManager initializationManager,
        AdvertisingIdSource advertisingIdSource,
        GameInfo gameInfo,
        ConfigurationFetcher configService,
        AdLoader adLoader,
        ExceptionReporter exceptionReporter,
        LoadAttemptLimiter loadAttemptLimiter) {
        // Each `requireNonNull` throws `NullPointerException` on a null argument. The creation
        // event below is tracked before `gameInfo` and the later arguments are checked, so a null
        // in one of those still leaves a creation event recorded.
        this.activity = Objects.requireNonNull(activity);
        this.adUnitId = Objects.requireNonNull(adUnitId);
        this.adUnitFormat = Objects.requireNonNull(adUnitFormat);
        this.initializationManager = Objects.requireNonNull(initializationManager);
        this.executor = Objects.requireNonNull(executorService);
        this.trackingReporter = Objects.requireNonNull(trackingReporter);
        this.mediationRegistry = Objects.requireNonNull(mediationRegistry);
        this.advertisingIdSource = Objects.requireNonNull(advertisingIdSource);
        this.tracker = Objects.requireNonNull(eventTracker);
        this.tracker.trackAdUnitCreated(adUnitFormat, adUnitId, null);
        this.gameInfo = Objects.requireNonNull(gameInfo);
        this.configService = Objects.requireNonNull(configService);
        this.loader = Objects.requireNonNull(adLoader);
        // One state machine per ad unit; `getAdState`, `loadAd`, `showAd` and every failure path
        // read or change it.
        this.adStateMachine = new AdStateMachine(adUnitId);
        // A single builder is reused across loads; each successful load overwrites its fields.
        this.impressionData = new ImpressionData.Builder();
        this.packageName = activity.getPackageName();
        this.exceptionReporter = Objects.requireNonNull(exceptionReporter);
        this.loadAttemptLimiter = Objects.requireNonNull(loadAttemptLimiter);
    }

    /**
     * Called once per `startLoad`; the factory it returns travels inside `AdObjectData` to the
     * loader.
     */
    public abstract LoaderFactory<A> createLoader();

    public final InitializationManager initializationManager;
    public final ExecutorService executor;
    public final AdvertisingIdSource advertisingIdSource;
    public final EventTracker tracker;
    public final GameInfo gameInfo;
    public final ConfigurationFetcher configService;
    public final AdLoader loader;
    public final MediationRegistry mediationRegistry;
    public final AdFormat adUnitFormat;
    public final String adUnitId;

    public final AdStateMachine adStateMachine;

    public final Activity activity;
    public final AdEventReporter trackingReporter;
    public final ExceptionReporter exceptionReporter;
    public final ImpressionData.Builder impressionData;
    public final LoadAttemptLimiter loadAttemptLimiter;
    public final String packageName;


    /**
     * Results of the last successful load. `onLoaded` writes them from the loader callback, and
     * `showAd` and `reportShowFailure` read them, possibly from another thread, hence the atomic
     * references.
     */
    public final AtomicReference<A> loadedAd = new AtomicReference<>();
    public final AtomicReference<String> loadedAdId = new AtomicReference<>();
    public final AtomicReference<AdNetwork> currentNetwork = new AtomicReference<>();
    public final AtomicReference<Enums.UsageType> usageType = new AtomicReference<>();
    public final AtomicReference<TrackingConfig> trackingInfo = new AtomicReference<>();
    /**
     * A fresh UUID for each accepted `loadAd`; the load and show tracking calls that follow send
     * it with their events.
     */
    public final AtomicReference<String> requestId = new AtomicReference<>();

    /**
     * Copied from the configuration response on each successful load.
     */
    public volatile boolean impressionReportingEnabled = false;
    /**
     * Holds the elapsed-realtime timestamp of the last load completion; `showAd` passes it to
     * tracking and then zeroes it, so a second show of the same load reports 0.
     */
    public volatile long lastShowTime = 0;

    /**
     * Returns the current ad state.
     *
     * @return AdState
     */
    public AdState getAdState() {
        return adStateMachine.getState();
    }

    /**
     * Returns the ad unit id.
     *
     * @return adUnitId
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Starts loading ad using its configuration, registered adapter and mediation information.
     *
     * @param loadListener - Listener for capturing and communicating the asynchronous outcomes of ad loading.
     * @throws IllegalArgumentException AdUnit can't be loaded. LoadListener is null.
     */
    public void loadAd(final LoadListener loadListener) {
        // Rejected before any counting or state change.
        if (loadListener == null) {
            throw new IllegalArgumentException("You must pass in a valid LoadListener.");
        }

        try {
            // Throws `RateLimitException` when over the limit, and nothing else runs. Both
            // counters are raised before the state machine is asked, so a call it rejects is still
            // counted.
            loadAttemptLimiter.enforceLoadLimit(adUnitId);
            loadAttemptLimiter.incrementTotalLoadCount(adUnitId);

            // Only calls made from `UNLOADED` raise this count. For example, one call from
            // `UNLOADED` followed by two while `LOADING` gives total 3 and unloaded 1.
            if (adStateMachine.getState() == AdState.UNLOADED) {
                loadAttemptLimiter.incrementUnloadedLoadCount(adUnitId);
            }

            // Transition into the loading state to prevent further loads
            adStateMachine.load();

            // Create a request ID
            requestId.set(UUID.randomUUID().toString());

            trackingReporter.trackLoadCalled(adUnitId,requestId.get());

            tracker.trackAdUnitLoad(adUnitFormat, adUnitId, loadAttemptLimiter.getTotalLoadCount(adUnitId), loadAttemptLimiter.getUnloadedLoadCount(adUnitId), null);

            // The monotonic clock is unaffected by wall-clock changes; the value is carried into
            // `startLoad` and into failure tracking.
            long loadStartTime = SystemClock.elapsedRealtime();

            // Two separate tasks; `startLoad` does not wait for the advertising id fetch. `loadAd`
            // returns at once, and outcomes reach the listener later on the UI thread.
            executor.submit(() -> prepareAd());
            executor.submit(() -> startLoad(loadListener, loadStartTime));
        } catch (AdStateException e) {
            // The ad is in a bad state to be loaded.
            // Let the developer know.
            AdState state = e.state;
            // Already loaded: success is reported at once on the caller's thread and no new load
            // starts.
            if (state == AdState.LOADED) {
                loadListener.onLoaded();
            } else {
                // `LOADING` and `SHOWING` map to specific errors; any other rejected state is
                // reported as `UNKNOWN`, with the state machine's detail text.
                LoadError loadError = LoadError.UNKNOWN;
                if (state == AdState.LOADING) {
                    loadError = LoadError.AD_UNIT_LOADING;
                } else if (state == AdState.SHOWING) {
                    loadError = LoadError.AD_UNIT_SHOWING;
                }
                loadListener.onFailedLoad(loadError, e.detail);
            }
        } catch (AdLoadRateLimiter.RateLimitException e) {
            // The limiter's message is passed through as the failure reason.
            loadListener.onFailedLoad(LoadError.TOO_MANY_LOAD_REQUESTS, e.getMessage());
        }
    }

    /**
     * This is the method that runs on the executor thread to load
     * an ad.
     */
    private void startLoad(LoadListener loadListener, long loadStartTime) {

        // Runs on the executor. Every failure path below sets the state back to `UNLOADED`, so the
        // caller can try `loadAd` again.
        try {
            // Ask Instantiation Service for an Ad Object..
            int ordinal = adUnitFormat.ordinal();
            // Maps the format's ordinal to init params: 1 gives `REWARDED`, 2 `INTERSTITIAL`, 3
            // `BANNER`, and anything else `UNKNOWN`. For example, ordinal 2 selects
            // `INTERSTITIAL`.
            ArrayList<AdapterConfiguration> adInstantiationData = mediationRegistry.fetchBidTokens(adUnitId,
                ordinal != 1
                ? ordinal != 2
                ? ordinal != 3 ? InitParams.UNKNOWN
                : InitParams.BANNER
                : InitParams.INTERSTITIAL
                : InitParams.REWARDED);
            // Bundles the consent statuses and a boolean flag read from private shared preferences
            // (false when absent) with a new loader factory for this request.
            AdObjectData<A> adObjectData = new AdObjectData<>(adUnitFormat, adUnitId, packageName, DataPrivacy.getConsentStatuses(activity), activity.getSharedPreferences("unity_mediation_data+privacy", Context.MODE_PRIVATE).getBoolean("scrub_pii", false), null, createLoader());

            // A blocking call on this executor thread; a `LoadErrorException` thrown here lands in
            // the first catch with its own error.
            Sdk.ConfigurationResponse configResponse = configService.fetchConfiguration(adObjectData, requestId.get(), adInstantiationData);

            // Create a config with configuration response
            WaterfallConfig config = new AdUnitConfigBuilder(configResponse).build();
            // Stored so `showAd` and `reportShowFailure` can later read the instance id.
            TrackingConfig trackingConfig = new ConfigurationInfo(configResponse);
            trackingInfo.set(trackingConfig);

            // Kick off the loading of the actual ad.
            loader.load(config, new LoadCallback<A>() {
                // The state becomes `LOADED` only after the impression data and every ad reference
                // below have been written.
                @Override
                public void onLoaded(A fetchedAd, LineItem result) {
                    impressionData.lineItemId = result.lineItemId;
                    // Converts micros to currency units: 2,500,000 micros become 2.5.
                    impressionData.revenue = result.pubRevPerImpressionInMicros / 1000000.0;
                    impressionData.revenueMicros = result.pubRevPerImpressionInMicros;
                    impressionData.adSourceName = TrackingReporter.toAdapterName(result.adNetwork);
                    // `adId` and `lineItemId` both take the line item id.
                    impressionData.adId = result.lineItemId;
                    impressionData.lineItemName = result.lineItemName;
                    impressionData.lineItemPriority = result.priorityType.name();
                    impressionData.networkName = fetchedAd.getNetworkName();
                    impressionData.adUnitId = adUnitId;
                    impressionData.appVersion = gameInfo.getAppVersion();
                    impressionData.countryCode = configResponse.getIsoCountryCode();
                    // The remaining fields are set on the builder returned by `setAdUnitFormat`.
                    ImpressionData.Builder impressionDataToReport = impressionData.setAdUnitFormat(configResponse.getAdUnit().getAdUnitFormat());
                    impressionDataToReport.adUnitName = configResponse.getAdUnit().getAdUnitName();
                    impressionDataToReport.instanceId = configResponse.getInstanceId();
                    impressionDataToReport.revenueAccuracy = result.pubRevAccuracy.name();
                    impressionReportingEnabled = configResponse.getEnableImpressionReporting();
                    // Associate the ad object, and meta data.
                    loadedAd.set(fetchedAd);
                    loadedAdId.set(result.lineItemId);
                    currentNetwork.set(result.adNetwork);
                    usageType.set(result.usageType);

                    // Recorded at load completion and later handed to show tracking as
                    // `lastShowTime`.
                    lastShowTime = SystemClock.elapsedRealtime();

                    // Change state to loaded - allows ShowAd to be triggered.
                    adStateMachine.setState(AdState.LOADED);

                    // Listener callbacks are posted to the UI thread, not run on the executor.
                    activity.runOnUiThread(loadListener::onLoaded);
                }

                // This path only resets state and notifies; unlike the catches below, it adds no
                // log entry or load-failed tracking event here.
                @Override
                public void onLoadFailed(LoadError error, String reason) {
                    // Reset state to return to load.
                    adStateMachine.setState(AdState.UNLOADED);

                    activity.runOnUiThread(() -> loadListener.onFailedLoad(error, reason));
                }
            }, adObjectData, trackingConfig, requestId.get(), loadStartTime, 1);
        } catch (LoadErrorException ex) {
            // Reset the ad state, and notify the override.
            adStateMachine.setState(AdState.UNLOADED);
            // The exception's own `LoadError` is reported instead of `UNKNOWN`.
            reportLoadFailure(loadStartTime, ex.loadError, ex, loadListener);
        } catch (Throwable throwable) {
            // Reset the ad state, and notify the override.
            adStateMachine.setState(AdState.UNLOADED);
            // Any other throwable also goes to the exception reporter and reaches the listener as
            // `UNKNOWN`.
            exceptionReporter.reportException(throwable);
            reportLoadFailure(loadStartTime, LoadError.UNKNOWN, throwable, loadListener);
        }
    }

    /**
     * Shows the current ad if it is loaded. Otherwise, it emits an onFailedShow callback.
     *
     * @param showListener - Listener ti be notified about a shows success or failure.
     * @throws IllegalArgumentException AdUnit cannot be shown. Listener is null.
     */
    public void showAd(
        ShowCallback showListener,
        S adapterShowListener) {
        // A missing listener is tracked as a blocked show with empty ids before the exception is
        // thrown.
        if (showListener == null) {
            String logMessage = String.format("AdUnit with adUnitId: %s can't be shown. ShowListener is null.", adUnitId);
            tracker.trackShowFailed(adUnitFormat, adUnitId, "", "", AdNetwork.UNKNOWN, Enums.UsageType.UNKNOWN_USAGE_TYPE, ErrorCode.ACTION_BLOCKED, logMessage);
            throw new IllegalArgumentException("You must pass in a valid ShowListener.");
        }

        // Ensure that the ad isn't being shown.
        try {
            // Throws `AdStateException` when the state machine refuses the show; that case reaches
            // the listener as `AD_NOT_LOADED`.
            adStateMachine.show();

            trackingReporter.trackShowCalled(adUnitId, requestId.get());

            if (loadedAd.get() != null) {
                // Adapter show events go to `adapterShowListener`; in this method `showListener`
                // hears only about failures.
                loadedAd.get().show(activity, adapterShowListener);
                tracker.trackAdUnitShow(adUnitFormat, adUnitId, trackingInfo.get().getInstanceId(), currentNetwork.get(), usageType.get(), lastShowTime);

                // Cleared so later shows of this load report 0.
                lastShowTime = 0;
            } else {
                // The ad was null, so it cannot be shown.
                reportShowFailure(showListener, ShowError.AD_NOT_LOADED, "the mediation ad was null");
            }
        } catch (AdStateException e) {
            // Falls back to "UNKNOWN" when the exception has no message.
            String errorMessage = e.getMessage() == null ? "UNKNOWN" : e.getMessage();
            tracker.trackShowFailed(adUnitFormat, adUnitId, "", "", AdNetwork.UNKNOWN, Enums.UsageType.UNKNOWN_USAGE_TYPE, ErrorCode.ACTION_BLOCKED, errorMessage);
            showListener.onFailedShow(ShowError.AD_NOT_LOADED, errorMessage);
        } catch (Throwable t) {
            // `reportShowFailure` resets the state to `UNLOADED` here. The exception report is
            // queued on the executor instead of running on the caller's thread.
            reportShowFailure(showListener, ShowError.UNKNOWN, String.valueOf(t.getMessage()));
            executor.submit(() -> reportError(t));
        }
    }

    private void reportError(Throwable t) {
        exceptionReporter.reportException(t);
    }

    /**
     * Runs on the load executor thread to prepare
     * the ad
     */
    private void prepareAd() {
        // Fetch the advertising id; the load does not wait for it here.
        advertisingIdSource.fetchAdvertisingId(activity);
    }

    /**
     * This method reports failure of a load
     */
    public final void reportLoadFailure(long loadStartTime, LoadError error, Throwable ex, LoadListener loadListener) {
        // Only the listener call is posted to the UI thread; logging and tracking run on the
        // calling thread.
        activity.runOnUiThread(() -> loadListener.onFailedLoad(error, ex.getMessage()));
        MediationLogger.logError(ex.toString());
        tracker.trackAdUnitLoadFailed(adUnitFormat, adUnitId, "00000000-0000-0000-0000-000000000000", error, loadStartTime, null);
    }

    /**
     * This method reports failure of a show
     */
    public final void reportShowFailure(ShowCallback showCallback, ShowError error, String reason) {
        // For the reason "the mediation ad was null", this yields "Ad failed to show because the
        // mediation ad was null."
        String errorMessage = String.format("Ad failed to show because %s.", reason);
        tracker.trackShowFailed(adUnitFormat, adUnitId, trackingInfo.get().getInstanceId(), loadedAdId.get(),
            currentNetwork.get(), usageType.get(),
            ErrorCode.AD_NOT_LOADED, errorMessage);
        // Resetting to `UNLOADED` allows a fresh `loadAd`. The listener is called synchronously on
        // the calling thread, unlike load failures.
        adStateMachine.setState(AdState.UNLOADED);
        showCallback.onFailedShow(error, errorMessage);
    }
}
