/*
 * Receives the outcome of UnityMediation.initialize: completion, or a failure with its error and
 * message.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.SdkInitializationError;

public interface IInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(SdkInitializationError error, String msg);
}
