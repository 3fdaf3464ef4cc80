/*
 * Ad format named when fetching bid tokens or initializing an adapter.
 */
package com.unity3d.mediation.mediationadapter;

public enum InitParams {
  UNKNOWN,
  BANNER,
  INTERSTITIAL,
  REWARDED
}
