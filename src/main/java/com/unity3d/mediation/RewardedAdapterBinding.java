/*
 * Declares no members of its own, so implementers get only the inherited AdDismissListener
 * contract.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.mediationadapter.ad.AdDismissListener;

public interface RewardedAdapterBinding extends AdDismissListener {

}
