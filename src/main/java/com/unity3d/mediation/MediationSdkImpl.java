/*
 * Builds and holds the SDK's object graph and applies server configuration to it. The constructor
 * creates each service after the ones it needs. Identifiers and settings come first, then the HTTP
 * sender and retrier shared by the reporters. The crash reporter is built before the executor, and
 * the event tracker before the tracking reporter and instantiation service. The initializer,
 * configuration loader, ad loader and rate limiter come last. Getters return these single
 * instances, so every caller shares them. applyConfiguration later changes the registry, retrier
 * and limiter objects that were handed out in the constructor.
 */
package com.unity3d.mediation;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.unity3d.mediation.advertising.AdvertisingIdClient;
import com.unity3d.mediation.advertising.AdvertisingIdSource;
import com.unity3d.mediation.anrmonitor.AnrMonitor;
import com.unity3d.mediation.device.DeviceInfoProvider;
import com.unity3d.mediation.device.DeviceProvider;
import com.unity3d.mediation.executor.CrashReportingExecutor;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.gameinfo.GameInfoImpl;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.SdkSettings;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.diagnostics.AnrReporter;
import com.unity3d.mediation.diagnostics.CrashReporter;
import com.unity3d.mediation.diagnostics.ExceptionReporter;
import com.unity3d.mediation.retry.RequestRetrier;
import com.unity3d.mediation.s2s.S2SComponent;
import com.unity3d.mediation.s2s.S2SService;
import com.unity3d.mediation.tracking.AdEventReporter;
import com.unity3d.mediation.tracking.DiagnosticEventTracker;
import com.unity3d.mediation.tracking.EventTracker;
import com.unity3d.mediation.tracking.HttpCallbacks;
import com.unity3d.mediation.tracking.HttpSender;
import com.unity3d.mediation.tracking.TrackingReporter;
import com.unity3d.mediation.adunit.Helpers;
import com.unity3d.mediation.waterfall.AsyncWaterfallRunner;
import com.unity3d.services.identifiers.InstallationId;

import java.util.concurrent.ExecutorService;

public class MediationSdkImpl implements MediationSdk {

  public static MediationSdk instance;

  /**
   * A single SessionIdentifiers shared by game info and settings, so both describe the same
   * session.
   */
  public final SessionIdentifiers sessionIdentifiers;
  /**
   * Starts without entries here; applyConfiguration fills it. The crash reporter, trackers, S2S
   * service and instantiation service all hold this same registry.
   */
  public final HostnameRegistry hostnameRegistry;
  public final ExecutorService executorService;
  public final SdkContext sdkContext;
  public final EventTracker eventTracker;
  public final AdEventReporter trackingService;
  public final AdvertisingIdSource advertisingIdSource;
  public final DeviceProvider deviceProvider;
  public final SdkSettings sdkSettings;
  public final HttpCallbacks httpCallbacks;
  public final RequestRetrier requestRetrier;
  public final InitializationManager initializationManager;
  public final InstantiationService instantiationService;
  public final GameInfoImpl gameInfo;

  public final CrashReporter crashReporter;
  public final MediationRegistry mediationRegistry;
  public final ConfigurationFetcher configurationFetcher;
  public final AdLoader adLoader;
  public final S2SComponent s2sComponent;
  public final ThreadDispatcher threadDispatcher;
  public final AdLoadRateLimiter loadRateLimiter;
  public final ContextHolder contextHolder;

  public MediationSdkImpl(Context context) {

    // The installation id is set up before any other service is built.
    InstallationId.INSTANCE.init(context);
    sessionIdentifiers = new SessionIdentifiers();
    hostnameRegistry = new HostnameRegistry();
    gameInfo = new GameInfoImpl(context, sessionIdentifiers);
    sdkSettings = new SdkSettings(sessionIdentifiers);
    // Requires the application context to be an Application, or the cast throws
    // ClassCastException.
    sdkContext = new CurrentActivityTracker((Application) context.getApplicationContext());
    httpCallbacks = new HttpSender();
    // One retrier shared by the tracking reporter and the S2S service; applyConfiguration changes
    // its maxAttempts for both.
    requestRetrier = new RequestRetrier();
    deviceProvider = new DeviceInfoProvider(context);

    crashReporter = new CrashReporter(hostnameRegistry, gameInfo,
            httpCallbacks,
            sdkSettings,
            deviceProvider);

    // Takes the crash reporter, which is why that reporter is built first.
    executorService = new CrashReportingExecutor(8, crashReporter);

    eventTracker = new DiagnosticEventTracker(hostnameRegistry, gameInfo,
            httpCallbacks,
            sdkSettings,
            deviceProvider);

    trackingService = new TrackingReporter(hostnameRegistry,
            sdkSettings,
            httpCallbacks,
            eventTracker,
            deviceProvider, gameInfo, requestRetrier);

    s2sComponent = new S2SService(gameInfo, hostnameRegistry,
            sdkSettings,
            httpCallbacks,
            requestRetrier);

    advertisingIdSource = new AdvertisingIdClient();

    // Uses the same registry, sender, settings, event tracker and device provider as the reporters
    // above.
    instantiationService = Helpers.createInstantiator(gameInfo, hostnameRegistry, httpCallbacks,
            sdkSettings,
            eventTracker,
            false, advertisingIdSource, deviceProvider);

    mediationRegistry = new HeaderBiddingTokenCollector(eventTracker);
    contextHolder = new ContextHolder(context);
    threadDispatcher = new MainThreadExecutor();

    // Receives this before the constructor finishes; configurationFetcher, adLoader and
    // loadRateLimiter are still null at this point.
    initializationManager = new SdkInitializer(this,
            instantiationService,
            mediationRegistry,
            trackingService,
            eventTracker,
            contextHolder,
            threadDispatcher,
            executorService,
            crashReporter,
            context);

    // The tracking reporter passed here is non-null, so every configuration request, failure and
    // success is tracked.
    configurationFetcher = new ConfigurationLoader(instantiationService, trackingService);

    // The runner built here is an AsyncWaterfallRunner, which AdUnitLoader.load casts to; it
    // shares the crash-reporting executor.
    adLoader = new AdUnitLoader<>(eventTracker,
            trackingService,
            new AsyncWaterfallRunner(executorService, eventTracker));
    // Built without arguments; applyConfiguration sets its load count and window when a
    // configuration arrives.
    loadRateLimiter = new AdLoadRateLimiter();
  }

  @Override
  public ExecutorService getExecutorService() {
    return executorService;
  }

  @Override
  public SdkContext getSdkContext() {
    return sdkContext;
  }

  @Override
  public EventTracker getEventTracker() {
    return eventTracker;
  }

  @Override
  public AdEventReporter getTrackingReporter() {
    return trackingService;
  }

  @Override
  public MediationRegistry getMediationRegistry() {
    return mediationRegistry;
  }

  @Override
  public InitializationManager getInitializationManager() {
    return initializationManager;
  }

  @Override
  public AdvertisingIdSource getAdvertisingIdSource() {
    return advertisingIdSource;
  }

  @Override
  public DeviceProvider getDeviceProvider() {
    return deviceProvider;
  }

  @Override
  public ConfigurationFetcher getConfigurationFetcher() {
    return configurationFetcher;
  }

  @Override
  public AdLoader getAdLoader() {
    return adLoader;
  }

  @Override
  public S2SComponent getS2SService() {
    return s2sComponent;
  }

  @Override
  public ThreadDispatcher getMainThreadDispatcher() {
    return threadDispatcher;
  }

  @Override
  public LoadAttemptLimiter getLoadLimiter() {
    return loadRateLimiter;
  }

  @Override
  public ExceptionReporter getExceptionReporter() {
    return crashReporter;
  }

  @Override
  public GameInfo getGameInfo() {
    return gameInfo;
  }

  @Override
  public void setGameId(@NonNull InitializationConfiguration configuration) {
    // Overwrites the game id inside gameInfo, the same object already held by the reporters and
    // the instantiation service.
    this.gameInfo.gameId.set(configuration.gameId);
  }

  @Override
  public void applyConfiguration(@NonNull Sdk.HostNames hostNames,
          @Nullable Sdk.InitializationResponse.SdkConfiguration configuration) {
    // The four host names are written on every call, even when the SDK configuration is null.
    hostnameRegistry.hostnames.put(ServiceGroup.ServiceCategory.INSTANTIATION,
            hostNames.getWaterfallInstantiationHostname());
    hostnameRegistry.hostnames.put(ServiceGroup.ServiceCategory.TRACKING,
            hostNames.getTrackingHostname());
    hostnameRegistry.hostnames.put(ServiceGroup.ServiceCategory.DIAGNOSTICS,
            hostNames.getDiagnosticEventHostname());
    hostnameRegistry.hostnames.put(ServiceGroup.ServiceCategory.S2S,
            hostNames.getS2SHostname());

    if (configuration != null) {
      // Narrowed from long to int, so values above Integer.MAX_VALUE do not keep their value.
      requestRetrier.maxAttempts = (int) configuration.getHttpMaxNumRetries();

      // A value of 0 means the parameter is not set, so the default is used.
      int paramsMaxLoads = (int) configuration.getMaximumLoadAttemptsPerAdUnitIdCount();
      // Example: a configured 5 sets the limit to 5, while 0 falls back to 3.
      if (paramsMaxLoads != 0) {
        loadRateLimiter.maxLoadsPerWindow.set(paramsMaxLoads);
      } else {
        loadRateLimiter.maxLoadsPerWindow.set(3);
      }
      long paramsMaxLoadsWindow = configuration.getMaximumLoadAttemptsTimeframeInMilliseconds();
      // Example: 0 becomes 30000 ms, so with defaults an ad unit gets 3 loads per 30 second
      // window.
      if (paramsMaxLoadsWindow == 0L) {
        paramsMaxLoadsWindow = 30000L;
      }
      loadRateLimiter.loadWindowMillis.set(paramsMaxLoadsWindow);

      // Start the ANR monitor when the SDK configuration enables it.
      if (configuration.getAnrMonitorEnabled()) {
        // The reporting flag is passed separately, so the monitor can run while reporting stays
        // disabled.
        AnrReporter anrReporting = new AnrReporter(configuration.getAnrReportingEnabled(),
                hostnameRegistry,
                gameInfo,
                httpCallbacks,
                sdkSettings,
                deviceProvider);
        AnrMonitor anrMonitor = new AnrMonitor(anrReporting);
        // Added as an observer of the process lifecycle, so it receives that lifecycle's later
        // events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(anrMonitor);

        // Ensure app is in foreground
        Lifecycle.State state = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        // start is called here only when the state is exactly STARTED; in any other state,
        // including RESUMED, it is not called at this point.
        if (state == Lifecycle.State.STARTED) {
          anrMonitor.start();
        }
      }
    }
  }
}
