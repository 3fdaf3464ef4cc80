// Stand-in for com.unity3d.ads.UnityAds of the Unity Ads SDK (the maker's product, not fetched): initializes,
// loads and shows placements on the main looper. Only the members this project calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.VisibleForTesting;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, NO_FILL }

    public enum UnityAdsShowError { NOT_READY, INTERNAL_ERROR }

    public enum UnityAdsShowCompletionState { COMPLETED }

    /** Tests only: the next load (placement or banner) fails with this error. */
    @VisibleForTesting
    public static final AtomicReference<UnityAdsLoadError> nextLoadError = new AtomicReference<>();

    /** Tests only: the next show fails with this error. */
    @VisibleForTesting
    public static final AtomicReference<UnityAdsShowError> nextShowError = new AtomicReference<>();

    private static volatile boolean initialized;
    private static final Set<String> loadedPlacements = Collections.synchronizedSet(new HashSet<>());

    private UnityAds() {
    }

    /**
     * Returns a fixed string here, whereas the SDK reports its real version.
     */
    public static String getVersion() {
        return "4.0.0-stand-in";
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        onMainLooper(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "The game id is empty.");
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    /**
     * The options are ignored here, whereas the SDK reads them.
     */
    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        onMainLooper(() -> {
            UnityAdsLoadError error = takeLoadError();
            if (error != null) {
                listener.onUnityAdsFailedToLoad(placementId, error, "Placement " + placementId + " failed to load.");
                return;
            }
            loadedPlacements.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    /**
     * Ignores the activity and options and fires start, click and completion at once without
     * showing an ad. The SDK instead displays the ad in the activity and reports a click only when
     * the user taps.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            IUnityAdsShowListener listener) {
        onMainLooper(() -> {
            UnityAdsShowError error = nextShowError.getAndSet(null);
            if (error == null && !loadedPlacements.remove(placementId)) {
                error = UnityAdsShowError.NOT_READY;
            }
            if (error != null) {
                listener.onUnityAdsShowFailure(placementId, error, "Placement " + placementId + " failed to show.");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowClick(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    /** The error the next load ends in: one a test asked for, else INITIALIZE_FAILED before initialization. */
    private static UnityAdsLoadError takeLoadError() {
        UnityAdsLoadError error = nextLoadError.getAndSet(null);
        return error == null && !initialized ? UnityAdsLoadError.INITIALIZE_FAILED : error;
    }

    private static void onMainLooper(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
