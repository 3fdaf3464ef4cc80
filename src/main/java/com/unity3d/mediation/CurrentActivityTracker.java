/*
 * Tracks the activity in the foreground. The constructor registers lifecycle callbacks with the
 * application. A resumed activity becomes current, and a paused one is cleared only while it is
 * still current. getCurrentActivity returns null before the first resume and after the current
 * activity pauses.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

public class CurrentActivityTracker implements SdkContext {

    public final AtomicReference<Activity> currentActivity = new AtomicReference<>();
    /**
     * Field initializers run before the constructor body, so these callbacks already exist when
     * the constructor registers them.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = createLifecycleCallbacks();

    public CurrentActivityTracker(Application application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public final Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity.set(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // compareAndSet leaves the reference alone if a different activity resumed before
                // this pause arrived. For example, if B resumes and then A pauses, B stays current
                // rather than being cleared.
                currentActivity.compareAndSet(activity, null);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }
}
