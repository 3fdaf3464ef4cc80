/*
 * Wraps one attempt of an HTTP request. On an exception or an unsuccessful response, it asks the
 * RequestRetrier to schedule attempt+1 with a reason string. With PER_ATTEMPT, every outcome is
 * forwarded to the wrapped callback. Otherwise, only successful responses reach it and errors are
 * never forwarded here.
 */
package com.unity3d.mediation.retry;

import com.unity3d.mediation.tracking.HttpCallbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Response;

public final class RetryCallback implements HttpCallbacks.Callback {

  public final RequestRetrier retrier;

  public final Function1<HttpCallbacks.Callback, Unit> request;

  public final String tag;

  public final HttpCallbacks.Callback callback;

  public final RetryConfig.FiringBehavior firingBehavior;

  public final int attempt;

  @SuppressWarnings("unchecked")
  public RetryCallback(
      RequestRetrier retrier,
      Function1<? super HttpCallbacks.Callback, Unit> request,
      String tag,
      HttpCallbacks.Callback callback,
      RetryConfig.FiringBehavior firingBehavior,
      int attempt) {
    this.retrier = retrier;
    // The unchecked cast stores a function declared for a supertype of Callback under the exact
    // Callback type.
    this.request = (Function1<HttpCallbacks.Callback, Unit>) request;
    this.tag = tag;
    this.callback = callback;
    this.firingBehavior = firingBehavior;
    this.attempt = attempt;
  }

  @Override
  public void onError(Exception e) {
    String message = e.getMessage();
    // A null exception message becomes an empty reason string.
    retrier.scheduleRetry(
        request, tag, callback, firingBehavior, attempt + 1, message == null ? "" : message);
    if (firingBehavior == RetryConfig.FiringBehavior.PER_ATTEMPT) {
      callback.onError(e);
    }
  }

  @Override
  public void onResponse(Response response) {
    if (!response.isSuccessful()) {
      // The reason combines code and message: 503 with "Service Unavailable" gives "503 - Service
      // Unavailable", and 503 with an empty message gives "503".
      retrier.scheduleRetry(
          request,
          tag,
          callback,
          firingBehavior,
          attempt + 1,
          response.code()
              + (response.message().isEmpty() ? "" : " - " + response.message()));
    }
    // In PER_ATTEMPT mode, a failed response is still forwarded, after its retry has been
    // scheduled.
    if (firingBehavior == RetryConfig.FiringBehavior.PER_ATTEMPT || response.isSuccessful()) {
      callback.onResponse(response);
    }
  }
}
