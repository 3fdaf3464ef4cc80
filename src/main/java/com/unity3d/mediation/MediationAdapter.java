/*
 * Describes a mediated ad network adapter. It names its network, fetches a bid token through an
 * InitListener within a timeout in milliseconds, and exposes parameters and an init state, both of
 * which may be null.
 */
package com.unity3d.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.InitListener;
import com.unity3d.mediation.mediationadapter.InitParams;

import java.util.Map;

/**
 * An adapter for a mediated ad network.
 */
public interface MediationAdapter {
  @NonNull
  Enums.AdNetworkName getAdNetworkName();

  void fetchBidToken(InitListener initListener, InitParams params, long timeoutMillis);

  @Nullable
  Map<String, String> getParameters();

  @Nullable
  InitState getInitState();
}
