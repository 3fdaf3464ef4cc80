package com.unity3d.mediation;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each ad impression to the app's subscribed listeners.
 */
public final class ImpressionEventPublisher {

    public interface IImpressionListener {
        /**
         * @param impressionData null when impression reporting is disabled for the ad unit
         */
        void onImpression(String adUnitId, ImpressionData impressionData);
    }

    private static final CopyOnWriteArrayList<IImpressionListener> listeners = new CopyOnWriteArrayList<>();

    public static void subscribe(IImpressionListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void unsubscribe(IImpressionListener listener) {
        listeners.remove(listener);
    }

    public static void publish(String adUnitId, ImpressionData impressionData) {
        for (IImpressionListener listener : listeners) {
            listener.onImpression(adUnitId, impressionData);
        }
    }
}
