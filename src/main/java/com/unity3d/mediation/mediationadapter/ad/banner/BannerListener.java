package com.unity3d.mediation.mediationadapter.ad.banner;

import com.unity3d.mediation.mediationadapter.ad.AdDismissListener;
import com.unity3d.mediation.mediationadapter.ad.AdLoadListener;

public interface BannerListener extends AdLoadListener, AdDismissListener {
    /**
     * Called when an adapter ad is ready to be shown.
     */
    void onBannerReady();

    /**
     * Called when the banner ad is clicked.
     */
    void onBannerClicked();
}
