/*
 * Stores bidder entries by namespace in a ConcurrentHashMap. A repeated putEntry overwrites the
 * earlier entry, and null keys or values throw NullPointerException. getEntries exposes the
 * backing map itself.
 */
package com.unity3d.registry.bidder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BidderRegistry {

    private final Map<String, BidderEntry> entries;

    public BidderRegistry() {
        entries = new ConcurrentHashMap<>();
    }

    public Map<String, BidderEntry> getEntries() {
        return entries;
    }

    public BidderEntry getEntry(String namespace) {
        return entries.get(namespace);
    }

    public void putEntry(String namespace, BidderEntry bidderEntry) {
        entries.put(namespace, bidderEntry);
    }
}
