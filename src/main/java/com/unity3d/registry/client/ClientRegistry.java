/*
 * Holds client entries by namespace in a thread-safe map. An unknown namespace gives null from
 * getEntry, a second put replaces the first, and changes through getEntries reach the registry.
 */
package com.unity3d.registry.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientRegistry {

    private final Map<String, ClientEntry> entries;

    public ClientRegistry() {
        entries = new ConcurrentHashMap<>();
    }

    public Map<String, ClientEntry> getEntries() {
        return entries;
    }

    public ClientEntry getEntry(String namespace) {
        return entries.get(namespace);
    }

    public void putEntry(String namespace, ClientEntry clientEntry) {
        entries.put(namespace, clientEntry);
    }
}
