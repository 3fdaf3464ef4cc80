/*
 * Receives initialization results: the network SDK version on success, or an InitErrorType and
 * message on failure.
 */
package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.mediationadapter.errors.InitErrorType;

public interface InitListener {
  void onInitialized(String adNetworkSDKVersion);
  void onInitializationFailed(InitErrorType initErrorType, String message);
}
