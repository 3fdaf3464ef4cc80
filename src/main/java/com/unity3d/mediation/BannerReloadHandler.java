/*
 * Starts a background HandlerThread when constructed and exposes its Looper and a Handler bound to
 * it, so posted runnables run on that thread.
 */
package com.unity3d.mediation;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BannerReloadHandler {

  public final HandlerThread handlerThread =
      new HandlerThread("unity-mediation-banner-reload-handler-thread");
  public final Looper looper;
  public final Handler handler;

  public BannerReloadHandler() {
    handlerThread.start();
    looper = handlerThread.getLooper();
    handler = new Handler(looper);
  }
}
