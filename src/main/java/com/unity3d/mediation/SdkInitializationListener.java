/*
 * Ties an ad unit's load to SDK initialization: success starts the load with the stored listener;
 * failure reports a load failure to that listener instead.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.adunit.LoadListener;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.SdkInitializationError;

public class SdkInitializationListener implements IInitializationListener {
    public final AdUnit adUnit;
    public final LoadListener loadListener;

    public SdkInitializationListener(AdUnit adUnit, LoadListener loadListener) {
        this.adUnit = adUnit;
        this.loadListener = loadListener;
    }

    @Override
    public void onInitializationComplete() {
        this.adUnit.loadAd(loadListener);
    }

    @Override
    public void onInitializationFailed(
        SdkInitializationError error, String detail) {
        // The initialization error itself is dropped; only its detail is passed on.
        this.loadListener.onFailedLoad(LoadError.SDK_NOT_INITIALIZED, detail);
    }
}
