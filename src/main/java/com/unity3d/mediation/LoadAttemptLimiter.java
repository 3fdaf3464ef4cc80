/*
 * Declares per ad unit load attempt counters, total and unloaded, plus a check that can throw
 * AdLoadRateLimiter.RateLimitException.
 */
package com.unity3d.mediation;

/**
 * Access to {@link AdLoadRateLimiter}
 */
public interface LoadAttemptLimiter {
  void incrementTotalLoadCount(String adUnitId);

  void incrementUnloadedLoadCount(String adUnitId);

  int getTotalLoadCount(String adUnitId);

  int getUnloadedLoadCount(String adUnitId);

  void enforceLoadLimit(String id) throws AdLoadRateLimiter.RateLimitException;

}
