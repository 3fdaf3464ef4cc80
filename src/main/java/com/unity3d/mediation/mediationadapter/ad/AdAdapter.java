package com.unity3d.mediation.mediationadapter.ad;

import android.app.Activity;

public interface AdAdapter<L extends AdLoadListener, S extends AdShowListener> {

  /**
   * Ask adapter to load an ad; load events go to the listener
   * @param listener listener to receive ad load events
   */
  void load(L listener);

  /**
   * Ask adapter to show the loaded ad.
   * Show events are dispatched to the listener
   *
   * @param activity activity to be used by ad network to show an ad
   * @param listener rendering and ad lifetime events listener
   */
  void show(Activity activity, S listener);

  /**
   * Returns the mediation network name string
   *
   * @return network name
   */
  String getNetworkName();
}
