package com.unity3d.mediation.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Hosts the example under Robolectric: starts ExampleActivity, runs its main looper until the game's part is done,
 * then prints what the mediation service stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws InterruptedException {
        // No advertising id service runs here, as on a device without Google Play services.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 60000;
        while (!activity.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        activity.server.getAdUnitEvents().forEach(e -> ExampleActivity.print("tracking ad unit event: " + e.getEventType()));
        activity.server.getLineItemEvents().forEach(e -> ExampleActivity.print("tracking line item event: " + e.getEventType()));
        activity.server.getDiagnosticEvents().forEach(e -> ExampleActivity.print("diagnostic event: " + e.getEventType()));
        activity.server.getS2SEvents().forEach(e -> ExampleActivity.print("S2S event: " + e.getAction() + " user " + e.getUserId() + " data " + e.getCustomizedData()));
        activity.server.stop();
    }
}
