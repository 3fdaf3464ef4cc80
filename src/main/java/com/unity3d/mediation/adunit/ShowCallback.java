/*
 * Single show-failure callback, implemented by the interstitial and rewarded adapters.
 */
package com.unity3d.mediation.adunit;

import com.unity3d.mediation.errors.ShowError;

public interface ShowCallback {
    void onFailedShow(ShowError error, String reason);
}
