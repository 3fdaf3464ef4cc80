/*
 * Callback pair that reports whether an ad load succeeded or failed.
 */
package com.unity3d.mediation.adunit;

import com.unity3d.mediation.errors.LoadError;

public interface LoadListener {
    void onLoaded();
    void onFailedLoad(LoadError error, String reason);
}
