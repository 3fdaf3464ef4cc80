/*
 * Turns a banner view that an adapter reports as ready into a shown banner on a BannerAdView. The
 * ready callback hands off to the view's background executor. That thread updates the load state,
 * schedules the next refresh and releases the load latch, while the view insertion and publisher
 * callbacks are dispatched to the main thread. The lasting state lives on the shared BannerAdView;
 * this object carries the parameters of one load so it can pass them to show, failure handling and
 * reload.
 */
package com.unity3d.mediation;

import android.os.SystemClock;
import android.view.View;

import com.unity3d.mediation.advertising.VisibilityTracker;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.MediationLogger;
import com.unity3d.mediation.mediationadapter.ad.banner.BannerAd;
import com.unity3d.mediation.tracking.TrackingConfig;

public class BannerAdShower implements BannerAd.ViewListener {

  public final BannerAdView bannerView;
  public final LoadCallback loadCallback;
  public final Sdk.ConfigurationResponse configResponse;
  public final AdObjectData adUnit;
  public final TrackingConfig eventTracker;
  public final long loadStartTime;
  public final int refreshCount;
  public final String adUnitId;

  public BannerAdShower(
      BannerAdView BannerAdView,
      LoadCallback loadCallback,
      Sdk.ConfigurationResponse configResponse,
      AdObjectData adUnit,
      TrackingConfig eventTracker,
      long loadStartTime,
      int refreshCount,
      String adUnitId) {
    this.bannerView = BannerAdView;
    this.loadCallback = loadCallback;
    this.configResponse = configResponse;
    this.adUnit = adUnit;
    this.eventTracker = eventTracker;
    this.loadStartTime = loadStartTime;
    this.refreshCount = refreshCount;
    this.adUnitId = adUnitId;
  }

  /**
   * Runs on whatever thread the adapter calls from; the work moves to the background executor
   * right away.
   */
  @Override
  public void onBannerViewReady(View view) {
    bannerView
        .backgroundExecutor
        .submit(
            () -> {
              handleLoadSuccess(
                  view,
                  loadCallback,
                  configResponse,
                  adUnit,
                  eventTracker,
                  loadStartTime,
                  refreshCount,
                  adUnitId);
            });
  }

  private void showBanner(
      View view,
      LoadCallback loadCallback,
      Sdk.ConfigurationResponse configResponse,
      AdObjectData adUnit,
      TrackingConfig eventTracker,
      long loadStartTime,
      int refreshCount) {
    // A banner destroyed before this main-thread dispatch runs is neither attached nor reported.
    if (bannerView.destroyed) {
      return;
    }
    // Start and stop visibility tracking as the view is attached and detached.
    VisibilityTracker visibilityTracker = new VisibilityTracker(view);
    View.OnAttachStateChangeListener visibilityObserver =
        new View.OnAttachStateChangeListener() {
          @Override
          public void onViewAttachedToWindow(View v) {
            visibilityTracker.startListening();
          }

          @Override
          public void onViewDetachedFromWindow(View v) {
            visibilityTracker.stopListening();
          }
        };
    // The tracker listens only while the ad view is attached to a window, so a detached banner
    // stops being measured.
    view.addOnAttachStateChangeListener(visibilityObserver);

    // keep the visibility tracker on the banner view
    bannerView.visibilityTracker.set(visibilityTracker);

    try {
      // add view
      bannerView.removeAllViews();
      bannerView.addView(view);
    } catch (Exception e) {
      // On failure the publisher goes through the load-failure path and gets no loaded or
      // refreshed callback.
      MediationLogger.logErrorWithThrowable("BannerAdView show failure.", e);
      bannerView.handleLoadFailure(
          loadCallback,
          configResponse,
          adUnit,
          eventTracker,
          loadStartTime,
          refreshCount,
          LoadError.UNKNOWN,
          e.getMessage());
      return;
    }

    // Let publisher know that banner has loaded, set new states
    IBannerAdViewListener listener = bannerView.bannerAdViewListener;
    if (listener != null) {
      // A refreshCount of 1 is the first load and calls onBannerAdViewLoaded; a count of 2 or more
      // calls onBannerAdViewRefreshed.
      if (refreshCount > 1) {
        listener.onBannerAdViewRefreshed(bannerView, null, null);
      } else {
        listener.onBannerAdViewLoaded(bannerView);
      }
    }

    // SHOWING is set only when the container is already in a window; otherwise the state is left
    // as it was.
    if (bannerView.isAttachedToWindow()) {
      bannerView.adStateMachine.setState(AdState.SHOWING);
    }
  }

  private void reloadBanner(
      LoadCallback loadCallback,
      Sdk.ConfigurationResponse configResponse,
      AdObjectData adUnit,
      TrackingConfig eventTracker,
      long loadStartTime) {
    bannerView.reloadAd(
        loadCallback, configResponse, adUnit, eventTracker, loadStartTime);
  }

  /**
   * The bannerView parameter is the adapter's View and shadows the field, so the BannerAdView is
   * reached through this.bannerView throughout this method.
   */
  private void handleLoadSuccess(
      View bannerView,
      LoadCallback loadCallback,
      Sdk.ConfigurationResponse configResponse,
      AdObjectData adUnit,
      TrackingConfig eventTracker,
      long loadStartTime,
      int refreshCount,
      String adUnitId) {
    // Only a LOADING state moves to LOADED, so a banner that is already SHOWING during a refresh
    // keeps its state.
    if (this.bannerView.adStateMachine.getState() == AdState.LOADING) {
      this.bannerView.adStateMachine.setState(AdState.LOADED);
    }

    // showBanner is posted rather than run here, so the later steps, including the latch release,
    // may finish before the view is actually added.
    this.bannerView.mainThreadDispatcher.dispatch(
        () -> {
          showBanner(
              bannerView,
              loadCallback,
              configResponse,
              adUnit,
              eventTracker,
              loadStartTime,
              refreshCount);
        });

    // remember when the banner was loaded
    this.bannerView.loadedAtMillis = SystemClock.elapsedRealtime();

    // A loadStartTime of 0 or less means no refresh is scheduled for this load.
    if (loadStartTime > 0) {
      Runnable reloadAction =
          () -> {
            reloadBanner(
                loadCallback, configResponse, adUnit, eventTracker, loadStartTime);
          };
      // the reload timer is created once and reused for later refreshes, never after destroy()
      synchronized (this.bannerView) {
        if (!this.bannerView.destroyed) {
          if (this.bannerView.reloadTimer == null) {
            this.bannerView.reloadTimer =
                new BannerReloadTimer(this.bannerView.lifecycleTracker, reloadAction);
          }
          this.bannerView.reloadTimer.scheduleReload(loadStartTime);
        }
      }
    }

    // These are set before the latch opens, so threads waiting on it see the loaded id and refresh
    // count.
    this.bannerView.loadedAdUnitId.set(adUnitId);
    this.bannerView.refreshCount.set(refreshCount);
    this.bannerView.loadLatch.countDown();
  }
}
