/*
 * Wraps a Unity Ads BannerView, built at the requested width and height, and relays its callbacks
 * to a mediation BannerListener. load installs the callback adapter and then starts the banner
 * load. getView hands out that same BannerView for placement in a layout, and destroy releases it.
 * After each successful load, readiness is reported only when the next global layout pass runs.
 * The pending layout listener for that report is kept in one shared atomic slot.
 */
package com.unity3d.mediation.unityadsadapter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.mediation.mediationadapter.ad.banner.BannerListener;
import com.unity3d.mediation.mediationadapter.errors.LoadErrorType;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper for the UnityAds banner implementation
 *
 */
class BannerAdImpl implements BannerAd {
    private final BannerView banner;
    /**
     * Holds the most recently registered readiness listener, so a later load event can find and
     * remove an older one that has not fired yet.
     */
    private final AtomicReference<ViewTreeObserver.OnGlobalLayoutListener> layoutListener;

    /**
     * Constructor
     * @param context activity
     * @param zoneId placementId
     */
    public BannerAdImpl(Context context, String zoneId, Size size) {
        UnityBannerSize bannerSize = new UnityBannerSize(size.getWidth(), size.getHeight());
        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException here.
        this.banner = new BannerView((Activity)context, zoneId, bannerSize);
        this.layoutListener = new AtomicReference<>();
    }

    @Override
    public void load(final BannerListener listener) {
        banner.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(final BannerView view) {
                listener.onAdLoaded();

                // Report the banner as ready on the next global layout. The
                // layout listener removes itself once it has fired, and a
                // new "loaded" event replaces a listener still pending.
                ViewTreeObserver.OnGlobalLayoutListener newListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener unregisters itself first, so later layout passes do not
                        // report the banner as ready again.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        listener.onBannerReady();
                    }
                };
                // getAndSet swaps in the new listener atomically; only the newest listener stays
                // registered, so repeated loads yield one ready report.
                ViewTreeObserver.OnGlobalLayoutListener previousListener = layoutListener.getAndSet(newListener);
                if (previousListener != null) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(previousListener);
                }
                view.getViewTreeObserver().addOnGlobalLayoutListener(newListener);
            }

            @Override
            public void onBannerClick(BannerView view) {
                listener.onBannerClicked();
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                // Every banner load failure maps to ADAPTER_AD_NETWORK_ERROR; the SDK code and
                // message survive only in the text.
                listener.onAdLoadFailed(LoadErrorType.ADAPTER_AD_NETWORK_ERROR, "Unity Ads experienced a load error: " + errorInfo.errorCode + " : " + errorInfo.errorMessage);
            }

            @Override
            public void onBannerLeftApplication(BannerView view) {
                // Ignored
            }
        });
        // The listener is set before load starts, so callbacks from this load reach it.
        banner.load();
    }

    @Override
    public View getView() {
        return banner;
    }

    @Override
    public void destroy() {
        banner.destroy();
    }
}
