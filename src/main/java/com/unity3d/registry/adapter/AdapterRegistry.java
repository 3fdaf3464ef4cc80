/*
 * Keeps adapter entries by namespace in a concurrent map. Putting an existing namespace replaces
 * its entry, getEntry returns null when the namespace is absent, and getEntries returns the live
 * map.
 */
package com.unity3d.registry.adapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdapterRegistry {

    private final Map<String, AdapterEntry> entries;

    public AdapterRegistry() {
        entries = new ConcurrentHashMap<>();
    }

    public Map<String, AdapterEntry> getEntries() {
        return entries;
    }

    public AdapterEntry getEntry(String namespace) {
        return entries.get(namespace);
    }

    public void putEntry(String namespace, AdapterEntry adapterEntry) {
        entries.put(namespace, adapterEntry);
    }
}
