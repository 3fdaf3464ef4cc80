/*
 * Show failure categories, each carrying a fixed numeric code from 0 to 3.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum ShowErrorType {

  UNKNOWN(0),
  AD_NOT_LOADED(1),
  AD_NETWORK_ERROR(2),
  INVALID_ACTIVITY(3);

  public int code;
  ShowErrorType(int code) {
    this.code = code;
  }
}
