/*
 * Ad load failure categories; unlike ShowErrorType, these carry no numeric code, only name and
 * ordinal.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum LoadErrorType {
  NO_FILL,
  ADAPTER_AD_NETWORK_ERROR,
  UNKNOWN,
  ADAPTER_NOT_FOUND,
  TOO_MANY_REQUESTS,
  ADAPTER_PARAM_FAILURE,
  INITIALIZATION_ERROR,
  WATERFALL_LOAD_TIMEOUT
}
