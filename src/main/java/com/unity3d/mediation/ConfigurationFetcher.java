package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.AdapterConfiguration;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;

import java.util.ArrayList;

/**
 * A class responsible for retrieving ad configuration.
 */
public interface ConfigurationFetcher {
  /**
   * Get a configuration for the ad unit that is being loaded.
   *
   * @param adObjectData   pinpointing information about the ad to fetch.
   * @param sessionId       session identifier
   * @param bidTokenGroups tokens used for bidding
   * @return response containing configuration for waterfall
   */
  Sdk.ConfigurationResponse fetchConfiguration(AdObjectData adObjectData,
                                               String sessionId,
                                               ArrayList<AdapterConfiguration> bidTokenGroups)
          throws LoadErrorException;
}
