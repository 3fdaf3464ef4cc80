/*
 * Holds the string parameters and per-regulation consent statuses passed to AdapterLoader.loadAd.
 */
package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;

import java.util.Map;

public class AdapterConfig {
  public final Map<String, String> parameters;
  public final Map<ConsentRegulation, ConsentStatus> consents;

  /**
   * Keeps both maps by reference with no null checks.
   */
  public AdapterConfig(Map<String, String> parameters,
      Map<ConsentRegulation, ConsentStatus> consents) {
    this.parameters = parameters;
    this.consents = consents;
  }

  /**
   * Returns null for an absent key and throws if parameters is null.
   */
  public String getParameter(String key) {
    return parameters.get(key);
  }

  public Map<ConsentRegulation, ConsentStatus> getConsents() {
    return consents;
  }
}
