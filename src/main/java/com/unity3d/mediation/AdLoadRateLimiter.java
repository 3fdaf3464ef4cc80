/*
 * Tracks load attempts per ad unit id and rejects loads that go past a configurable count within a
 * sliding time window. enforceLoadLimit is the gate: it checks the two limits, counts recent
 * timestamps for the ad unit, and either throws RateLimitException with a wait estimate or records
 * the current time. The total and unloaded counters are separate per-id tallies that callers bump
 * and read on their own; the limit check never consults them. The mutating methods are
 * synchronized on the instance, so updates made through them to the plain ArrayList timestamp
 * lists happen under one lock.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.exceptions.MediationException;
import com.unity3d.mediation.logger.MediationLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Responsible for controlling when ads are allowed to be loaded for an AdUnit.
 */
public class AdLoadRateLimiter implements LoadAttemptLimiter {
    // This map enforces the "no more than 3 calls to get an ad in a 30 second window" rule. Each
    // ad unit id will have a List<Long> that represents the time stamp in millis of advertising
    // calls made against that ad unit id
    public final Map<String, List<Long>> loadTimestamps = new ConcurrentHashMap<>();
    /**
     * Number of load attempts per ad unit id; an id with no entry reads as 0 through the getter.
     */
    public final Map<String, Integer> totalLoadCounts = new ConcurrentHashMap<>();
    public final Map<String, Integer> unloadedLoadCounts = new ConcurrentHashMap<>();
    /**
     * The limit and window are atomics, so other threads can replace them without taking the
     * instance lock. enforceLoadLimit reads them fresh on every call, and a negative value in
     * either one makes every call throw.
     */
    public final AtomicInteger maxLoadsPerWindow = new AtomicInteger(3);
    public final AtomicLong loadWindowMillis = new AtomicLong(30000);

    @Override
    public int getTotalLoadCount(String adUnitId) {
        // An id with no entry gives 0 instead of failing when the null Integer is unboxed.
        return totalLoadCounts.get(adUnitId) == null ? 0 : totalLoadCounts.get(adUnitId);
    }

    @Override
    public int getUnloadedLoadCount(String adUnitId) {
        return unloadedLoadCounts.get(adUnitId) == null ? 0 : unloadedLoadCounts.get(adUnitId);
    }

    @Override
    public synchronized void incrementUnloadedLoadCount(String adUnitId) {
        // This read-modify-write runs under the instance lock, so concurrent increments for the
        // same id are not lost; the first increment for an id stores 1.
        Integer unloadedCount = unloadedLoadCounts.get(adUnitId);
        if (unloadedCount == null) {
            unloadedCount = 0;
            unloadedLoadCounts.put(adUnitId, unloadedCount);
        }
        unloadedLoadCounts.put(adUnitId, unloadedCount + 1);
    }

    @Override
    public synchronized void incrementTotalLoadCount(String adUnitId) {
        Integer totalCount = totalLoadCounts.get(adUnitId);
        if (totalCount == null) {
            totalCount = 0;
            totalLoadCounts.put(adUnitId, totalCount);
        }
        totalLoadCounts.put(adUnitId, totalCount + 1);
    }

    @Override
    public synchronized void enforceLoadLimit(String adUnitId) throws RateLimitException {
        // validate config variables
        if (maxLoadsPerWindow.get() < 0) {
            String msg = "AdUnit: "
                    + adUnitId
                    + " has been skipped because configuration of "
                    + "max number loads attempted "
                    + maxLoadsPerWindow.get()
                    + " is less than 0!";

            MediationLogger.logWarning(msg);
            throw new RateLimitException(msg);
        }

        if (loadWindowMillis.get() < 0) {
            String msg = "AdUnit: "
                    + adUnitId
                    + " has been skipped because configuration of "
                    + "timeframe for loading AdUnit "
                    + loadWindowMillis.get()
                    + " is less than 0!";

            MediationLogger.logWarning(msg);
            throw new RateLimitException(msg);
        }

        // Start of the window. With a 30000 ms window and now at 100000, only timestamps from
        // 70000 to 100000 inclusive are counted, and timestamps later than now are excluded as
        // well.
        long thirtySeconds = System.currentTimeMillis() - loadWindowMillis.get();
        long nowInMillis = System.currentTimeMillis();

        List<Long> timestamps = loadTimestamps.get(adUnitId);
        int numLoads = timestamps == null ? 0 : (int) timestamps.stream()
                .filter((timestamp) -> (thirtySeconds <= timestamp)
                        && (nowInMillis >= timestamp))
                .count();
        // The check rejects once the limit is reached, not exceeded: with a limit of 3 and three
        // loads in the window, the next call throws, and a limit of 0 rejects every call. Example:
        // loads at 0, 10000 and 20000, then a call at 25000, counts 3 and reports ceil((30000 -
        // (25000 - 0)) / 1000) = 5 seconds, measured from the oldest kept timestamp.
        if (numLoads >= maxLoadsPerWindow.get()) {
            // Round seconds up to next whole second for a worst case estimate
            int secondsLeft =
                    loadTimestamps.get(adUnitId) == null
                            || loadTimestamps.get(adUnitId).isEmpty()
                                    ? 0
                                    : (int)
                                            Math.ceil(
                                                    (loadWindowMillis.get()
                                                                    - (System
                                                                                    .currentTimeMillis()
                                                                            - loadTimestamps
                                                                                    .get(
                                                                                            adUnitId)
                                                                                    .get(0)))
                                                            / (float) 1000);

            String msg =
                    "You have reached the maximum load calls of "
                            + maxLoadsPerWindow.get()
                            + " for "
                            + adUnitId
                            + " within a "
                            + (int) Math.floor((float) loadWindowMillis.get() / 1000.0f)
                            + " second window. This ad unit id cannot be loaded for the next "
                            + secondsLeft
                            + " seconds.";

            MediationLogger.logWarning(msg);
            throw new RateLimitException(msg);
        }

        // Only accepted attempts are recorded; the rejected calls above leave the list unchanged.
        List<Long> newTimestamps = loadTimestamps.get(adUnitId);
        if (newTimestamps == null) {
            newTimestamps = new ArrayList<>();
            loadTimestamps.put(adUnitId, newTimestamps);
        }
        newTimestamps.add(System.currentTimeMillis());
        // Drops the oldest entry so the list holds no more timestamps than the limit (while the
        // limit is not lowered). This keeps element 0 as the oldest relevant load for the wait
        // estimate.
        if (newTimestamps.size() > maxLoadsPerWindow.get()) {
            newTimestamps.remove(0);
        }
    }

    /**
     * Thrown both for invalid limit settings and for a reached limit; the message carries the
     * detail and has already been logged as a warning.
     */
    public static class RateLimitException extends MediationException {
        public RateLimitException(String msg) {
            super(msg);
        }
    }
}
