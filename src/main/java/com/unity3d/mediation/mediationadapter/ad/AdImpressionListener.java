package com.unity3d.mediation.mediationadapter.ad;

public interface AdImpressionListener {
    /**
     * Invoked when an impression is recorded for an ad
     */
    void onAdImpression();
}
