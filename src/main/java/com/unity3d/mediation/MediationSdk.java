/*
 * Declares the SDK's shared service container: accessors for the executor, trackers, registries,
 * loaders, dispatcher, limiter and reporters, plus two mutators. setGameId stores the game id from
 * an initialization configuration. applyConfiguration installs server-provided host names and
 * optional SDK settings.
 */
package com.unity3d.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.advertising.AdvertisingIdSource;
import com.unity3d.mediation.device.DeviceProvider;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.diagnostics.ExceptionReporter;
import com.unity3d.mediation.s2s.S2SComponent;
import com.unity3d.mediation.tracking.AdEventReporter;
import com.unity3d.mediation.tracking.EventTracker;

import java.util.concurrent.ExecutorService;

public interface MediationSdk {

  ExecutorService getExecutorService();

  void setGameId(@NonNull InitializationConfiguration configuration);

  /**
   * Host names are required, while the SDK configuration may be null; an implementation must
   * handle both cases.
   */
  void applyConfiguration(@NonNull Sdk.HostNames hostNames, @Nullable Sdk.InitializationResponse.SdkConfiguration configuration);
  
  SdkContext getSdkContext();

  EventTracker getEventTracker();

  AdEventReporter getTrackingReporter();

  MediationRegistry getMediationRegistry();

  InitializationManager getInitializationManager();

  AdvertisingIdSource getAdvertisingIdSource();

  DeviceProvider getDeviceProvider();

  ConfigurationFetcher getConfigurationFetcher();

  AdLoader getAdLoader();

  S2SComponent getS2SService();

  ThreadDispatcher getMainThreadDispatcher();

  LoadAttemptLimiter getLoadLimiter();

  ExceptionReporter getExceptionReporter();

  GameInfo getGameInfo();
}
