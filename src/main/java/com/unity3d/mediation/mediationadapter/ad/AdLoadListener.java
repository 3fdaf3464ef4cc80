package com.unity3d.mediation.mediationadapter.ad;

import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;

public interface AdLoadListener {
    /* Called when an ad has been successfully loaded. */
    void onAdLoaded();

    /* Called when ad is failed to load . */
    void onAdLoadFailed(LoadErrorType errorType, String message);
}
