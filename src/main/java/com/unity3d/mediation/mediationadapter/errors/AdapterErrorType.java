/*
 * Failure categories an adapter reports through AdapterLoadListener.onAdapterLoadFailed.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum AdapterErrorType {
  UNKNOWN,
  ADAPTER_AD_NETWORK_ERROR,
  ADAPTER_PARAM_FAILURE
}
