/*
 * Contract for starting an ad network with InitParams, reporting to an InitListener, and for
 * loading ads with an AdapterConfig and AdapterLoadListener.
 */
package com.unity3d.mediation.mediationadapter;

import android.content.Context;

public interface AdapterLoader {
  void initialize(Context applicationContext, InitParams
      initParams, InitListener initListener);

  void loadAd(Context applicationContext, AdapterLoadListener adapterLoadListener,
      AdapterConfig adapterConfig);
}
