package com.unity3d.mediation.waterfall;

import java.util.Map;

/**
 * Loads one line item's ad through an ad network adapter.
 */
public interface AdapterLoader<T> {
    void load(LoadResultCallback<T> callback, Map<String, String> params);
}
