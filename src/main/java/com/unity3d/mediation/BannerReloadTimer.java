/*
 * Runs a reload action after a delay on a dedicated background thread, counting time only while
 * the tracked activity is resumed. The constructor registers a lifecycle listener: on resume it
 * reposts the action with whatever time remained, and on pause it subtracts the elapsed resumed
 * time and drops the pending post. scheduleReload sets a fresh countdown and posts only while
 * resumed.
 */
package com.unity3d.mediation;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

public class BannerReloadTimer {
  public final AtomicLong resumedAtMillis = new AtomicLong(-1); // time when ad was resumed
  public final AtomicLong remainingMillis =
      new AtomicLong(-1); // time remaining before refresh (computed on pause)

  public final Runnable reloadAction;
  public final ActivityLifecycleTracker.StateListener lifecycleObserver;
  public final ActivityLifecycleTracker lifecycle;
  public final BannerReloadHandler reloadHandler;

  public BannerReloadTimer(ActivityLifecycleTracker lifecycle, Runnable reloadAction) {
    this.reloadAction = reloadAction;
    this.lifecycleObserver = createLifecycleObserver();
    this.lifecycle = lifecycle;
    lifecycle.addListener(lifecycleObserver);
    reloadHandler = new BannerReloadHandler();
  }

  public final ActivityLifecycleTracker.StateListener createLifecycleObserver() {
    return new ActivityLifecycleTracker.StateListener() {
      @Override
      public void onStateChanged(ActivityLifecycleTracker.ActivityState state) {
        if (state == ActivityLifecycleTracker.ActivityState.RESUMED) {
          resumedAtMillis.set(SystemClock.elapsedRealtime());
          // For example, scheduling 30000 ms and then pausing 10000 ms later leaves 20000, so
          // resuming posts the action 20000 ms out.
          scheduleReload(remainingMillis.get());
        } else if (state == ActivityLifecycleTracker.ActivityState.PAUSED) {
          remainingMillis.set(
              remainingMillis.get() - (SystemClock.elapsedRealtime() - resumedAtMillis.get()));
          if (reloadHandler.handler.hasMessages(0)) {
            reloadHandler.handler.removeCallbacksAndMessages(null);
          }
        }
      }
    };
  }

  public synchronized void scheduleReload(long delay) {
    resumedAtMillis.set(SystemClock.elapsedRealtime());
    remainingMillis.set(delay);
    // A negative delay, including the initial -1, posts nothing, but the values are still recorded
    // so a later resume uses them.
    if ((ActivityLifecycleTracker.ActivityState) lifecycle.state.get()
            == ActivityLifecycleTracker.ActivityState.RESUMED
        && delay >= 0) {
      if (reloadHandler.handler.hasMessages(0)) {
        reloadHandler.handler.removeCallbacksAndMessages(null);
      }
      reloadHandler.handler.postDelayed(reloadAction, delay);
    }
  }
}
