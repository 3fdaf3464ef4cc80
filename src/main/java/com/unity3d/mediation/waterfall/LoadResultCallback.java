/*
 * Receives the outcome of one adapter load: the loaded adapter, or an error type and message.
 */
package com.unity3d.mediation.waterfall;

import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;

public interface LoadResultCallback<T> {
    void onLoaded(T adapter);

    void onLoadFailed(LoadErrorType errorType, String message);
}
