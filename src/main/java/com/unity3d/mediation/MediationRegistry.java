/*
 * Registers adapters by ad network id, returns adapter configurations carrying bid tokens for an
 * app and init params, and accepts a timeout in milliseconds.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.AdapterConfiguration;
import com.unity3d.mediation.mediationadapter.InitParams;

import java.util.ArrayList;

/**
 * Meant storing available adapters for ad networks.
 */
public interface MediationRegistry {

  void registerAdapter(String adNetworkId, MediationAdapter adapter);

  ArrayList<AdapterConfiguration> fetchBidTokens(String appName, InitParams params);

  void setTimeoutMillis(long timeout);

}
