/*
 * Declares a source that fetches an advertising ID using a Context and exposes the fetched value.
 */
package com.unity3d.mediation.advertising;

import android.content.Context;

public interface AdvertisingIdSource {

  void fetchAdvertisingId(Context context);

  String getAdvertisingId();

}
