package com.unity3d.mediation.retry;

public interface RetryConfig {

  /** Whether the caller's callback hears about every attempt or only the final outcome. */
  enum FiringBehavior {

    PER_ATTEMPT,

    ON_COMPLETION;

  }

}
