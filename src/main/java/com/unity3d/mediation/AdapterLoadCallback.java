/*
 * Connects a rewarded adapter's load listener to the waterfall's LoadResultCallback. A successful
 * load forwards the adapter instance itself, so the waterfall gets the exact object that loaded. A
 * failed load forwards the error type and reason unchanged.
 */
package com.unity3d.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedLoadListener;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;
import com.unity3d.mediation.waterfall.LoadResultCallback;

/**
 * Used to report the Loading state of the given {@link RewardedAdAdapter}.
 */
public class AdapterLoadCallback implements RewardedLoadListener {

  public final LoadResultCallback loadCallback;
  public final RewardedAdAdapter adapter;

  public AdapterLoadCallback(@Nullable AdapterLoaderFactory factory,
          @NonNull LoadResultCallback loadCallback,
          @NonNull RewardedAdAdapter adapter) {
    this.loadCallback = loadCallback;
    this.adapter = adapter;
  }

  @Override
  public void onAdLoaded() {
    // Passes the stored adapter, the same instance whose load triggered this call.
    loadCallback.onLoaded(adapter);
  }

  @Override
  public void onAdLoadFailed(@NonNull LoadErrorType type, @NonNull String reason) {
    loadCallback.onLoadFailed(type, reason);
  }

}
