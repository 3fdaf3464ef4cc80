package com.unity3d.mediation;

/**
 * Access to {@link AdLoadRateLimiter}
 */
public interface LoadAttemptLimiter {
  void incrementSuccessCount(String adUnitId);

  void incrementFailureCount(String adUnitId);

  int getAttemptCount(String adUnitId);

  int getAttemptLimit(String adUnitId);

  void enforceLoadLimit(String id) throws AdLoadRateLimiter.RateLimitException;

}
