/*
 * Produces loaders that create and load rewarded ad adapters for a given ad network. createLoader
 * looks up the network's RewardedAdFactory once through MediationAdaptersManager and returns a
 * lambda. Each call of that lambda copies the parameters, reads consent statuses for the stored
 * activity, builds an AdapterConfig, creates the adapter and starts its load. The load uses an
 * AdapterLoadCallback that reports back to the given callback.
 */
package com.unity3d.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.rewarded.RewardedAdFactory;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;
import com.unity3d.mediation.waterfall.AdapterLoader;
import com.unity3d.mediation.waterfall.LoadResultCallback;
import com.unity3d.mediation.waterfall.LoaderFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Creator for adapters for specific ad networks based on an
 * {@link com.unity3d.mediation.mediationadapter.AdNetwork}.
 */
public class AdapterLoaderFactory implements LoaderFactory<RewardedAdAdapter> {

  public final Activity activity;

  /**
   * Create a new AdapterLoaderFactory
   *
   * @param activity current activity
   */
  public AdapterLoaderFactory(Activity activity) {
    this.activity = activity;
  }

  @Override
  public AdapterLoader<RewardedAdAdapter> createLoader(@NonNull AdNetwork adNetwork)
          throws IllegalArgumentException {
    // The lookup happens when the loader is created, not per load, so every load through one
    // loader uses the same factory.
    RewardedAdFactory adFactory = MediationAdaptersManager
          .INSTANCE.getRewardedAdAdapterForAdNetwork(adNetwork);

    return (callback, parms) ->
            AdapterLoaderFactory.this.loadAdapter(adFactory, callback, parms);
  }

  @Override
  public Class<RewardedAdFactory> getAdapterClass() {
    return RewardedAdFactory.class;
  }

  private void loadAdapter(@NonNull final RewardedAdFactory rewardedAdFactory,
          @NonNull final LoadResultCallback callback,
          @NonNull Map<String, String> parms) {
    // The HashMap copy gives the adapter configuration its own map, so later changes to the
    // caller's map do not reach it.
    Map<String, String> copy = new HashMap<>(parms);
    // Consent is read again on each load, so a status change between two loads is seen by the
    // second adapter.
    Map<ConsentRegulation, ConsentStatus> consentMap = DataPrivacy.getConsentStatuses(activity);
    AdapterConfig adapterConfig = new AdapterConfig(copy, consentMap);

    RewardedAdAdapter adapter = rewardedAdFactory.create(activity, adapterConfig);
    AdapterLoadCallback loadCallback = new AdapterLoadCallback(this, callback, adapter);
    // The load result comes back asynchronously through the callback, not as a return value.
    adapter.load(loadCallback);
  }

}
