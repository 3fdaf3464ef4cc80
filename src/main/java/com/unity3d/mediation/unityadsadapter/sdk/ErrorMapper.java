/*
 * Translates Unity Ads load and show error enums into the mediation layer's error types, and
 * builds readable messages that include the raw SDK code.
 */
package com.unity3d.mediation.unityadsadapter.sdk;

import com.unity3d.ads.UnityAds;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;
import com.unity3d.mediation.mediationadapter.errors.ShowErrorType;

/**
 *  Maps Unity SDK errors to mediation adapter error types
 */
public class ErrorMapper {

    /**
     * Only NO_FILL and INITIALIZE_FAILED get dedicated types; every other load error falls through
     * to ADAPTER_AD_NETWORK_ERROR.
     */
    public static LoadErrorType toLoadError(UnityAds.UnityAdsLoadError error) {
        switch (error) {
            case NO_FILL:
                return LoadErrorType.NO_FILL;
            case INITIALIZE_FAILED:
                return LoadErrorType.INITIALIZATION_ERROR;
            default:
                return LoadErrorType.ADAPTER_AD_NETWORK_ERROR;
        }
    }

    /**
     * NOT_READY becomes AD_NOT_LOADED, and every other show error becomes AD_NETWORK_ERROR.
     */
    public static ShowErrorType toShowError(UnityAds.UnityAdsShowError error) {
        switch (error) {
            case NOT_READY:
                return ShowErrorType.AD_NOT_LOADED;
            default:
                return ShowErrorType.AD_NETWORK_ERROR;
        }
    }

    public static String loadErrorMessage(UnityAds.UnityAdsLoadError error, String message, String placementId) {
        // String concatenation renders a null message or placementId as the text "null" rather
        // than failing.
        return "UnityAds load error with code (" + error + ") and message (" + message + ") for placementId (" + placementId + ")";
    }

    public static String showErrorMessage(UnityAds.UnityAdsShowError error, String message) {
        return "UnityAds show error with code (" + error + ") and message (" + message + ")";
    }
}
