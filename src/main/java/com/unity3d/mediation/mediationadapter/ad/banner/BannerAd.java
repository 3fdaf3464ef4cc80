package com.unity3d.mediation.mediationadapter.ad.banner;

import android.view.View;

public interface BannerAd {
    interface ViewListener {
        /**
         * The method is called when ad view is loaded and ready to be displayed
         * @param view view to be placed into view hierarchy for displaying
         */
        void onBannerViewReady(View view);
    }

    /**
     * Set a banner content listener to receive events about presented content
     *
     * @param showListener listener to receive ad lifetime events
     */
    void setShowListener(BannerListener showListener);

    /**
     * Set a listener that receives the ad view
     * @param viewListener View listener
     */
    void setViewListener(ViewListener viewListener);

    /**
     * Retrieve name of the advertising network this ad instance belongs to.
     *
     * @return network name of the Ad
     */
    String getNetworkName();

    /**
     * Destroy this ad instance. The user won't be able to reuse this ad instance after this call
     */
    void destroy();
}
