package com.unity3d.mediation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.mediation.errors.SdkInitializationError;
import com.unity3d.mediation.stubserver.MediationServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Hosts the SDK as a game would under Robolectric: the mediation service stand-in, a MediationSdkImpl pointed at it
 * and set as the instance that the entry point uses, and a resumed Activity.
 */
public final class TestHost implements AutoCloseable {
    public final MediationServer server;
    public final MediationSdkImpl sdk;
    public final ActivityController<Activity> controller;
    public final Activity activity;

    public TestHost() throws IOException {
        // No advertising id service runs here, as on a device without Google Play services.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        server = new MediationServer();
        String url = server.start();
        sdk = new MediationSdkImpl(RuntimeEnvironment.getApplication());
        // Every service category starts at the one server; tests repoint single entries
        // afterwards.
        for (ServiceGroup.ServiceCategory service : ServiceGroup.ServiceCategory.values()) {
            sdk.hostnameRegistry.hostnames.put(service, url);
        }
        // This must be set before any entry-point call so that UnityMediation uses this sdk.
        // close() clears it again.
        MediationSdkImpl.instance = sdk;
        // setup() takes the activity through create, start and resume, as a game's foreground
        // activity would be.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /** Initializes through the entry point and returns "complete" or the failure's error and message. */
    public String initialize(String gameId) {
        AtomicReference<String> outcome = new AtomicReference<>();
        UnityMediation.initialize(new InitializationConfiguration(activity, gameId, outcomeListener(outcome)));
        // Listener answers are posted to the main looper, so await runs it until an outcome is
        // set.
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    /** A listener that sets "complete" or the failure's error and message. */
    public static IInitializationListener outcomeListener(AtomicReference<String> outcome) {
        return new IInitializationListener() {
            @Override
            public void onInitializationComplete() {
                outcome.set("complete");
            }

            @Override
            public void onInitializationFailed(SdkInitializationError error, String msg) {
                outcome.set(error + ": " + msg);
            }
        };
    }

    public String initialize() {
        return initialize(server.getGameId());
    }

    /** Runs the main looper until the condition holds, failing after 60 seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Main-looper tasks run only when idled here, so each check first drains them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time between checks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() {
        server.stop();
        // Clearing the instance keeps the next test's entry-point calls off this sdk.
        MediationSdkImpl.instance = null;
    }
}
