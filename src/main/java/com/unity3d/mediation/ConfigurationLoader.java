/*
 * Fetches an ad unit's configuration from the instantiation service, checks it and records
 * tracking events. fetchConfiguration calls requestConfiguration, which reports the request and,
 * on IOException, reports the failure and throws ConfigurationException. fetchConfiguration then
 * checks that the ad unit exists and has the requested format, reports success and returns the
 * response. Every failure leaves as LoadErrorException: ConfigurationException as NETWORK_ERROR
 * and anything else as UNKNOWN. With a null reporter, tracking is skipped.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.AdapterConfiguration;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.AdEventReporter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Responsible for getting the ad unit configuration.
 */
public class ConfigurationLoader implements ConfigurationFetcher {

  public final InstantiationService instantiationService;
  public final AdEventReporter adEventReporter;

  public ConfigurationLoader(InstantiationService instantiationService,
                             AdEventReporter adEventReporter) {
    this.instantiationService = instantiationService;
    this.adEventReporter = adEventReporter;
  }

  @Override
  public Sdk.ConfigurationResponse fetchConfiguration(
      AdObjectData adObjectData,
      String sessionId,
      ArrayList<AdapterConfiguration> bidTokenGroups) throws LoadErrorException {
    try {
      Sdk.ConfigurationResponse configurationResponse = requestConfiguration(
              adObjectData,
              bidTokenGroups,
              sessionId);
      // Logged before any check, so responses that are then rejected still appear in the log.
      MediationLogger.logFiner(configurationResponse.toString());

      Sdk.ConfigurationResponse.AdUnit adUnitConfig = configurationResponse.getAdUnit();
      if (adUnitConfig == null) {
        String errorMessage = "Requested Ad Unit was not found.";
        throw new ConfigurationException(errorMessage);
      }
      // The format is compared with the requested object's instantiationFormat; any mismatch is
      // rejected the same way as a missing ad unit.
      if (!adUnitConfig.getAdUnitFormat().equals(adObjectData.instantiationFormat)) {
        String errorMessage = "Requested Ad Unit has incorrect format.";
        throw new ConfigurationException(errorMessage);
      }
      // Success is reported only after both checks pass; a rejected response records neither
      // success nor failure.
      if (adEventReporter != null) {
        adEventReporter.trackConfigurationRequestSucceeded(adObjectData.adUnitId, sessionId);
      }
      return configurationResponse;
    } catch (ConfigurationException configurationError) {
      String errorMessage = "Exception raised while retrieving the Ad Unit Configuration: "
              + configurationError;
      // Covers connectivity failures as well as a missing or mismatched ad unit, so all three show
      // up as NETWORK_ERROR.
      throw new LoadErrorException(errorMessage, LoadError.NETWORK_ERROR);
    } catch (Exception e) {
      String errorMessage = "Unknown error occurred while making load request in ad unit: " + e;
      // Any other exception, including runtime errors from the service call or the response
      // accessors, becomes UNKNOWN.
      throw new LoadErrorException(errorMessage, LoadError.UNKNOWN);
    }

  }

  public final Sdk.ConfigurationResponse requestConfiguration(
      AdObjectData adObjectData,
      ArrayList<AdapterConfiguration> bidTokenGroups,
      String sessionId) throws ConfigurationException {
    try {
      if (this.adEventReporter != null) {
        // Reported before the call, so each attempt records a request event and then, on
        // IOException, a failure event.
        this.adEventReporter.trackConfigurationRequested(adObjectData.adUnitId, sessionId);
      }
      return this.instantiationService.requestConfiguration(adObjectData.adUnitId,
              adObjectData.bundleId,
              bidTokenGroups,
              adObjectData.privacyInformation,
              adObjectData.scrubPii);
    } catch (IOException e) {
      if (this.adEventReporter != null) {
        this.adEventReporter.trackConfigurationRequestFailed(adObjectData.adUnitId, sessionId);
      }
      // The IOException is kept as the cause and its message is appended, so the detail survives
      // into the outer error text.
      throw new ConfigurationException(
              "Failed to fetch Ad Unit due to connectivity issues: " + e.getMessage(),
              e);
    }
  }

}
