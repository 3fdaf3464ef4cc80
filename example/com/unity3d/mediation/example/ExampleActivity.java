/*
 * Runs the SDK end to end inside one Activity. onCreate starts a local MediationServer, routes
 * every service category of a new MediationSdkImpl to its URL, and installs that object as
 * MediationSdkImpl.instance before it calls UnityMediation.initialize, which then reuses that
 * object instead of building its own. After initialization, a callback chain tries the formats in
 * a fixed order: interstitial, then rewarded, then banner. Each step starts the next from its
 * close and failure callbacks alike, so one failing format never stalls the chain. The game id and
 * each ad unit id come from a system property when one is set, and from the server otherwise.
 */
package com.unity3d.mediation.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.unity3d.mediation.BannerAdView;
import com.unity3d.mediation.BannerAdViewSize;
import com.unity3d.mediation.IBannerAdViewListener;
import com.unity3d.mediation.IInitializationListener;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.IInterstitialAdShowListener;
import com.unity3d.mediation.IReward;
import com.unity3d.mediation.IRewardedAdLoadListener;
import com.unity3d.mediation.IRewardedAdShowListener;
import com.unity3d.mediation.ImpressionEventPublisher;
import com.unity3d.mediation.InitializationConfiguration;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.MediationSdkImpl;
import com.unity3d.mediation.RewardedAd;
import com.unity3d.mediation.RewardedAdShowOptions;
import com.unity3d.mediation.ServiceGroup;
import com.unity3d.mediation.UnityMediation;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.SdkInitializationError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.stubserver.MediationServer;

/**
 * The game's part: initializes the SDK against the mediation service stand-in, shows an interstitial and a rewarded
 * ad, loads a banner into its layout and prints every callback. Started by ExampleRun.
 */
public class ExampleActivity extends Activity {
    /**
     * The only state read from outside the activity. It is set true where the chain ends:
     * initialization failure, banner loaded, or banner failed to load. It is volatile so the
     * polling host sees the write without locking.
     */
    public volatile boolean done;
    /**
     * Public so the host can read the events the server collected and stop it once the chain is
     * done.
     */
    public MediationServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);
        // The server must start first, because start() returns the URL every service is routed to.
        // Any failure here is rethrown unchecked, since onCreate cannot throw checked exceptions.
        try {
            server = new MediationServer();
            MediationSdkImpl sdk = new MediationSdkImpl(this);
            String url = server.start();
            for (ServiceGroup.ServiceCategory service : ServiceGroup.ServiceCategory.values()) {
                // Every ServiceCategory gets the same URL, so all traffic goes to this one server.
                sdk.hostnameRegistry.hostnames.put(service, url);
            }
            // Must come before UnityMediation.initialize. Initialize creates a new
            // MediationSdkImpl only when instance is null, so setting it later would leave the
            // redirected hostnames unused.
            MediationSdkImpl.instance = sdk;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Subscribed before initialize so impressions from the whole run are printed; the null
        // check covers an impression published without data.
        ImpressionEventPublisher.subscribe((adUnitId, data) ->
                print("impression of " + adUnitId + ": " + (data == null ? null : data.networkName + " " + data.revenueMicros + " micros")));
        // Example: with -Dexample.gameId=abc the id is abc, otherwise the server's game id is
        // used; the ad unit ids below follow the same rule.
        String gameId = System.getProperty("example.gameId", server.getGameId());
        UnityMediation.initialize(new InitializationConfiguration(this, gameId, new IInitializationListener() {
            @Override
            public void onInitializationComplete() {
                print("initialization complete");
                showInterstitial(layout);
            }

            @Override
            public void onInitializationFailed(SdkInitializationError error, String msg) {
                print("initialization failed: " + error + " " + msg);
                // Ends the run at once; without it the host would wait out its 60-second deadline.
                done = true;
            }
        }));
    }

    /**
     * Loads the interstitial and shows it as soon as it is loaded. Closed, failed show and failed
     * load each continue to showRewarded, while showed and clicked only print.
     */
    private void showInterstitial(LinearLayout layout) {
        InterstitialAd interstitial = new InterstitialAd(this, System.getProperty("example.interstitial", server.getAdUnitId("INTERSTITIAL")));
        interstitial.load(new IInterstitialAdLoadListener() {
            @Override
            public void onInterstitialLoaded(InterstitialAd ad) {
                print("interstitial loaded");
                ad.show(new IInterstitialAdShowListener() {
                    @Override
                    public void onInterstitialShowed(InterstitialAd ad) {
                        print("interstitial showed");
                    }

                    @Override
                    public void onInterstitialClicked(InterstitialAd ad) {
                        print("interstitial clicked");
                    }

                    @Override
                    public void onInterstitialClosed(InterstitialAd ad) {
                        print("interstitial closed");
                        showRewarded(layout);
                    }

                    @Override
                    public void onInterstitialFailedShow(InterstitialAd ad, ShowError error, String msg) {
                        print("interstitial failed to show: " + error + " " + msg);
                        showRewarded(layout);
                    }
                });
            }

            @Override
            public void onInterstitialFailedLoad(InterstitialAd ad, LoadError error, String msg) {
                print("interstitial failed to load: " + error + " " + msg);
                showRewarded(layout);
            }
        });
    }

    private void showRewarded(LinearLayout layout) {
        // Same pattern as showInterstitial, with loadBanner as the next step. The show options
        // carry an S2S user id and custom data, which the host later prints from the server's S2S
        // events.
        RewardedAd rewarded = new RewardedAd(this, System.getProperty("example.rewarded", server.getAdUnitId("REWARDED")));
        rewarded.load(new IRewardedAdLoadListener() {
            @Override
            public void onRewardedLoaded(RewardedAd ad) {
                print("rewarded loaded");
                ad.show(new IRewardedAdShowListener() {
                    @Override
                    public void onRewardedShowed(RewardedAd ad) {
                        print("rewarded showed");
                    }

                    @Override
                    public void onRewardedClicked(RewardedAd ad) {
                        print("rewarded clicked");
                    }

                    @Override
                    public void onRewardedClosed(RewardedAd ad) {
                        print("rewarded closed");
                        loadBanner(layout);
                    }

                    @Override
                    public void onRewardedFailedShow(RewardedAd ad, ShowError error, String msg) {
                        print("rewarded failed to show: " + error + " " + msg);
                        loadBanner(layout);
                    }

                    @Override
                    public void onUserRewarded(RewardedAd ad, IReward reward) {
                        // Only prints; the chain advances on close or show failure, not on the
                        // reward.
                        print("reward: " + reward.getAmount() + " " + reward.getType());
                    }
                }, new RewardedAdShowOptions(new RewardedAdShowOptions.S2SRedeemData("example-user", "example-data")));
            }

            @Override
            public void onRewardedFailedLoad(RewardedAd ad, LoadError error, String msg) {
                print("rewarded failed to load: " + error + " " + msg);
                loadBanner(layout);
            }
        });
    }

    private void loadBanner(LinearLayout layout) {
        // The banner joins the layout before load, and its listener is set before load() so even a
        // load that reports immediately reaches it.
        BannerAdView banner = new BannerAdView(this, System.getProperty("example.banner", server.getAdUnitId("BANNER")), new BannerAdViewSize(320, 50));
        layout.addView(banner);
        banner.setListener(new IBannerAdViewListener() {
            @Override
            public void onBannerAdViewLoaded(BannerAdView view) {
                print("banner loaded");
                // A loaded banner ends the run; later refreshes only print, ignoring error and
                // msg.
                done = true;
            }

            @Override
            public void onBannerAdViewRefreshed(BannerAdView view, LoadError error, String msg) {
                print("banner refreshed");
            }

            @Override
            public void onBannerAdViewFailedLoad(BannerAdView view, LoadError error, String msg) {
                print("banner failed to load: " + error + " " + msg);
                done = true;
            }

            @Override
            public void onBannerAdViewClick(BannerAdView view) {
                print("banner clicked");
            }
        });
        banner.load();
    }

    static void print(String line) {
        // Shares its prefix with the host's output, so the whole run's lines can be picked out of
        // other logging.
        System.out.println("[example] " + line);
    }
}
