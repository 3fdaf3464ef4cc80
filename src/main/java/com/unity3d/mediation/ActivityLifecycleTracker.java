/*
 * Tracks the lifecycle state of one activity and passes each change to registered listeners. The
 * constructor sets the starting state from the SDK's current activity: RESUMED if it is the same
 * instance, UNKNOWN otherwise. It then registers callbacks on the whole Application, which receive
 * events for every activity and keep only those for this one. Resume, pause and destroy set the
 * atomic state and notify listeners while holding the list's lock. Destroy also unregisters the
 * callbacks, so the state stays DESTROYED afterwards.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class for monitoring state of a specific activity.
 */
public class ActivityLifecycleTracker {

  public final Activity activity;
  public final List<StateListener> listeners;

  public final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

  /**
   * Atomic so that callback threads and readers see the latest value without extra locking; it
   * starts as RESUMED or UNKNOWN and only the three handled callbacks change it.
   */
  public final AtomicReference<ActivityState> state;

  public enum ActivityState {
    RESUMED,
    PAUSED,
    DESTROYED,
    UNKNOWN
  }

  /**
   * Traversal holds the synchronized list's own lock, which Collections.synchronizedList requires
   * for iteration. The state is read once per listener, so a change made during the loop can reach
   * later listeners with a newer value.
   */
  public static void notifyListeners(@NonNull ActivityLifecycleTracker tracker) {
    synchronized (tracker.listeners) {
      for (StateListener listener : tracker.listeners) {
        listener.onStateChanged(tracker.state.get());
      }
    }
  }

  public ActivityLifecycleTracker(@NonNull SdkContext sdkContext, @NonNull Activity activity) {
    this.activity = activity;

    ActivityState initialState;
    // The cast requires the SdkContext to be a CurrentActivityTracker; any other implementation
    // throws ClassCastException here.
    Activity currentActivity = ((CurrentActivityTracker) sdkContext).getCurrentActivity();
    // Compares identity, not equality, so a recreated activity of the same class counts as a
    // different one and starts as UNKNOWN.
    if (currentActivity == activity) {
      initialState = ActivityState.RESUMED;
    } else {
      initialState = ActivityState.UNKNOWN;
    }
    state = new AtomicReference<>(initialState);

    listeners = Collections.synchronizedList(new ArrayList<StateListener>());

    // Registered on the Application, so every activity's events arrive; each handler below filters
    // by identity against the tracked activity.
    lifecycleCallbacks = createLifecycleCallbacks();
    activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  @NonNull
  public final Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
    return new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(@NonNull Activity activity) {
      }

      @Override
      public void onActivityResumed(@NonNull Activity activity) {
        // Events for other activities are ignored, leaving state and listeners untouched.
        if (ActivityLifecycleTracker.this.activity == activity) {
          ActivityLifecycleTracker.this.state.set(ActivityState.RESUMED);
          notifyListeners(ActivityLifecycleTracker.this);
        }
      }

      @Override
      public void onActivityPaused(@NonNull Activity activity) {
        if (ActivityLifecycleTracker.this.activity == activity) {
          ActivityLifecycleTracker.this.state.set(ActivityState.PAUSED);
          notifyListeners(ActivityLifecycleTracker.this);
        }
      }

      @Override
      public void onActivityDestroyed(@NonNull Activity activity) {
        if (ActivityLifecycleTracker.this.activity == activity) {
          ActivityLifecycleTracker.this.state.set(ActivityState.DESTROYED);
          notifyListeners(ActivityLifecycleTracker.this);
          // After unregistering, no further callbacks reach this tracker; listeners added later
          // are never notified.
          activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
      }

      @Override
      public void onActivityStopped(@NonNull Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle savedState) {
        // Unused.
      }

    };
  }

  /**
   * Adds listener that will be notified about the state changes for the activity.
   *
   * @param listener listener to add
   */
  public void addListener(@NonNull StateListener listener) {
    // A listener already in the list is not added twice, so it gets one call per state change.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public interface StateListener {

    /**
     * Receives the new state, already stored in the tracker, when it is called.
     */
    void onStateChanged(@NonNull ActivityState eventName);
  }

}
