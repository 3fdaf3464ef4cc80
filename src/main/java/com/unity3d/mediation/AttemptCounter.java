/*
 * Counts attempts per key along with the time of the latest one; after a reset, the key's next
 * attempt counts as one.
 */
package com.unity3d.mediation;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

public class AttemptCounter {

    public final ConcurrentHashMap<String, Pair<Integer, Long>> attemptsByKey = new ConcurrentHashMap<>();

    public final synchronized void recordAttempt(String key) {
        // The method lock keeps this read and the put below together, so concurrent calls here
        // never lose a count.
        Pair<Integer, Long> val = attemptsByKey.get(key);
        if (val == null) {
            attemptsByKey.put(key, new Pair<>(1, System.currentTimeMillis()));
        } else {
            attemptsByKey.put(key, new Pair<>(val.getFirst() + 1, System.currentTimeMillis()));
        }
    }

    public final synchronized void resetAttempts(String key) {
        attemptsByKey.remove(key);
    }
}
