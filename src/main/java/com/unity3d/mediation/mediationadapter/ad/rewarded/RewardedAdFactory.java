/*
 * Factory that creates rewarded adapters from a context and adapter configuration.
 */
package com.unity3d.mediation.mediationadapter.ad.rewarded;

import com.unity3d.mediation.mediationadapter.ad.AdAdapterFactory;

public interface RewardedAdFactory extends AdAdapterFactory<RewardedAdAdapter> {}
