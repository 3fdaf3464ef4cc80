/*
 * Runs an HTTP-style request and, when asked, re-runs it after an exponentially growing delay
 * until a limit on attempts is reached. execute invokes the request with a RetryCallback for
 * attempt 0. scheduleRetry, given an attempt number, either gives up or schedules attempt to
 * invoke the request again with a fresh RetryCallback carrying that number. Whether the caller's
 * callback gets an error on final failure depends on the firing behavior.
 */
package com.unity3d.mediation.retry;

import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.tracking.HttpCallbacks;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.RangesKt;
import kotlin.jvm.functions.Function1;

public final class RequestRetrier implements RetryConfig {

  /**
   * Kotlin reflection yields the simple class name, used as the prefix of every log line.
   */
  public static final String TAG = Reflection.getOrCreateKotlinClass(RequestRetrier.class).getSimpleName();

  /**
   * Number of retries allowed after the first try; failure messages report maxAttempts + 1
   * attempts in total.
   */
  public int maxAttempts;
  public final long maxDelayMillis;
  public final boolean logging;

  public RequestRetrier() {
    // Mask 7 sets all three bits, so this yields 5 attempts, a 30000 ms delay cap and logging on.
    this(0, 0L, false, 7);
  }

  public RequestRetrier(int maxAttempts, long maxDelayMillis, boolean logging) {
    this.maxAttempts = maxAttempts;
    this.maxDelayMillis = maxDelayMillis;
    this.logging = logging;
  }

  // Each set bit of defaultsMask replaces the matching argument with its default.
  public RequestRetrier(int maxAttempts, long maxDelayMillis, boolean logging, int defaultsMask) {
    this(
        (defaultsMask & 1) != 0 ? 5 : maxAttempts,
        (defaultsMask & 2) != 0 ? DEFAULT_MAX_DELAY_MILLIS : maxDelayMillis,
        (defaultsMask & 4) != 0 ? true : logging);
  }

  /**
   * 30 seconds, i.e. 30000 ms.
   */
  public static final long DEFAULT_MAX_DELAY_MILLIS =
      TimeUnit.SECONDS.toMillis(30);

  public void execute(
      Function1<? super HttpCallbacks.Callback, Unit> request,
      String tag,
      HttpCallbacks.Callback callback,
      RetryConfig.FiringBehavior callbackFiringBehavior) {
    request.invoke(
        new RetryCallback(this, request, tag, callback, callbackFiringBehavior, 0));
  }

  public final void log(String message) {
    if (logging) {
      MediationLogger.logWarning(TAG + ": " + message);
    }
  }

  public final void scheduleRetry(
      Function1<? super HttpCallbacks.Callback, Unit> request,
      String tag,
      HttpCallbacks.Callback callback,
      RetryConfig.FiringBehavior firingBehavior,
      int attempt,
      String errorMessage) {
    // With maxAttempts 5, attempts 1 to 5 are scheduled and attempt 6 ends here, logging
    // attempt[6].
    if (attempt > maxAttempts) {
      log("Request failed - attempt[" + (maxAttempts + 1) + "] tag[" + tag + "] error[" + errorMessage + "]");
      // Under PER_ATTEMPT no error is raised here when retries run out.
      if (firingBehavior == RetryConfig.FiringBehavior.ON_COMPLETION) {
        callback.onError(new IOException("Request failed after " + (maxAttempts + 1) + " attempts: " + tag));
      }
      return;
    }

    // Delay grows as 2^attempt seconds, bounded by maxDelayMillis.
    long delayMillis = RangesKt.coerceAtMost(
            TimeUnit.SECONDS.toMillis((long) Math.pow(2, attempt)), maxDelayMillis);

    log("Request failed - attempt[" + attempt + "] tag[" + tag + "] error[" + errorMessage + "] retryingIn["
                + delayMillis + " millis]");

    // Each retry gets its own single-thread executor, so retries share no scheduler state.
    ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor();
    retryExecutor
        .schedule(
            () -> attempt(this, request, tag, callback, firingBehavior, attempt),
            delayMillis,
            TimeUnit.MILLISECONDS);
    // the scheduled attempt still runs; the thread ends after it
    retryExecutor.shutdown();
  }

  public static final void attempt(
      RequestRetrier retrier,
      Function1<? super HttpCallbacks.Callback, Unit> request,
      String tag,
      HttpCallbacks.Callback callback,
      RetryConfig.FiringBehavior firingBehavior,
      int attempt) {
    request.invoke(
        new RetryCallback(retrier, request, tag, callback, firingBehavior, attempt));
  }

}
