/*
 * Enumerates the ad networks known here, ending with an UNKNOWN constant.
 */
package com.unity3d.mediation.mediationadapter;

public enum AdNetwork {

  ADCOLONY,
  ADMOB,
  APPLOVIN,
  FACEBOOK,
  IRONSOURCE,
  MOPUB,
  MINTEGRAL,
  SNAPCHAT,
  UNITY,
  VUNGLE,
  
  UNKNOWN
}
