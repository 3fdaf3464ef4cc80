package com.unity3d.mediation.mediationadapter.ad;

import android.content.Context;

public interface AdAdapter<L extends AdLoadListener, S extends AdShowListener> {

  /**
   * Set an ad load listener for this adapter
   * @param listener listener to receive ad load events
   */
  void setListener(L listener);

  /**
   * Ask adapter to load an ad.
   * If ad loads an event to the loading listener is dispatched
   *
   * @param context application context to be used by ad network to load an ad
   * @param listener rendering and ad lifetime events listener
   */
  void load(Context context, S listener);

  /**
   * Returns the mediation network name string
   *
   * @return network name
   */
  String getNetworkName();
}
