package com.unity3d.mediation.mediationadapter.ad;

import com.unity3d.mediation.mediationadapter.errors.ShowErrorType;

/**
 * Listener interface for the ad getting displayed.
 * The methods will be called by the network adapter to inform about the ad lifetime events
 */
public interface AdShowListener {
    /**
     * Called when the ad is displayed/opened
     */
    void onAdOpened();

    /**
     * The method is called when ad instance is closed
     */
    void onAdClosed();

    /**
     * The method is called when the ad is clicked
     */
    void onAdClicked();

    /**
     * The method is called if an ad encountered a problem showing
     * @param error error
     * @param message detailed error message
     */
    void onAdShowFailed(ShowErrorType error, String message);
}
