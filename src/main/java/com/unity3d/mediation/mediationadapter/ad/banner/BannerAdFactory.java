package com.unity3d.mediation.mediationadapter.ad.banner;

import android.content.Context;
import android.util.Size;

import com.unity3d.mediation.mediationadapter.AdapterConfig;

public interface BannerAdFactory {

    /**
     * Instantiates a banner ad.
     *
     * @param fullSize window size available for ad view to utilize
     * @param context the default context to be used by network sdk to construct ad view
     * @param config provided configuration params
     * @return banner view
     */
    BannerAd createBannerAd(Context context, Size fullSize, AdapterConfig config);
}
