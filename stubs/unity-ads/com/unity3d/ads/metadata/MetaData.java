// Stand-in for com.unity3d.ads.metadata.MetaData of the Unity Ads SDK (the maker's product, not fetched):
// keeps the values set, and commit() hands them to the SDK's store.
package com.unity3d.ads.metadata;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaData {
    /** What commit() has handed to the SDK; read by tests. */
    @VisibleForTesting
    public static final Map<String, Object> COMMITTED = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        COMMITTED.putAll(values);
    }
}
