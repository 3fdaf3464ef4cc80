/*
 * Holds a base URL for each ServiceGroup category, filled with fixed defaults at construction, and
 * tracking and diagnostics share one host. The map is public and mutable, so callers can replace
 * entries later.
 */
package com.unity3d.mediation;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HostnameRegistry implements ServiceGroup {

  public final Map<ServiceGroup.ServiceCategory, String> hostnames;

  public HostnameRegistry() {
    Map<ServiceGroup.ServiceCategory, String> defaults = new LinkedHashMap<>();
    defaults.put(ServiceGroup.ServiceCategory.INSTANTIATION, "https://mediation-instantiation.unityads.unity3d.com");
    defaults.put(ServiceGroup.ServiceCategory.TRACKING, "https://mediation-tracking.unityads.unity3d.com");
    defaults.put(ServiceGroup.ServiceCategory.DIAGNOSTICS, "https://mediation-tracking.unityads.unity3d.com");
    defaults.put(ServiceGroup.ServiceCategory.S2S, "");
    hostnames = defaults;
  }
}
