/*
 * Callback for the outcome of AdapterLoader.loadAd: success, or failure with an error type and
 * message.
 */
package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.mediationadapter.errors.AdapterErrorType;

public interface AdapterLoadListener {
  void onAdapterLoaded();
  void onAdapterLoadFailed(AdapterErrorType adapterErrorType, String message);
}
