// Stand-in for com.unity3d.services.banners.BannerView of the Unity Ads SDK (the maker's product, not fetched):
// a view of the banner's size that loads on the main looper and reports a click on it.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private volatile IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        setLayoutParams(new ViewGroup.LayoutParams(size.getWidth(), size.getHeight()));
        setOnClickListener(view -> {
            IListener current = listener;
            if (current != null) {
                current.onBannerClick(this);
            }
        });
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches no ad content here and only reports loaded or failed to the listener.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            IListener current = listener;
            if (current == null) {
                return;
            }
            UnityAds.UnityAdsLoadError error = UnityAds.nextLoadError.getAndSet(null);
            if (error == null && !UnityAds.isInitialized()) {
                error = UnityAds.UnityAdsLoadError.INITIALIZE_FAILED;
            }
            if (error != null) {
                current.onBannerFailedToLoad(this, new BannerErrorInfo(error.name(), "Banner " + placementId + " failed to load."));
            } else {
                current.onBannerLoaded(this);
            }
        });
    }

    /**
     * Only drops the listener here, whereas the SDK's destroy also tears down the banner's
     * content.
     */
    public void destroy() {
        listener = null;
    }
}
