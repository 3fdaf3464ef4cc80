package com.unity3d.mediation.mediationadapter.ad;

public interface AdDismissListener {
    /**
     * This method is called when the ad is dismissed
     */
    void onAdDismissed();
}
