package com.unity3d.mediation;

import android.os.Handler;
import android.os.Looper;

/**
 * A simple implementation of {@link ThreadDispatcher} that
 * uses the main looper to dispatch.
 */
public class MainThreadExecutor implements ThreadDispatcher {
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void dispatch(Runnable handler) {
    mainHandler.post(handler);
  }
}
