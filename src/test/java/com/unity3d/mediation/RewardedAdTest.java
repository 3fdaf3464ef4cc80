/*
 * Loads and shows a RewardedAd against the local MediationServer with S2S redeem data. It checks
 * the callback order, including the reward, that the ad ends UNLOADED, and that the server
 * receives one redeem event with the given user id, custom data, app id and ad unit id.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.s2s.v1.proto.S2SAction;
import com.unity3d.mediation.s2s.v1.proto.S2SEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void loadsShowsRewardsAndSendsTheRedeemEvent() {
        List<String> events = new CopyOnWriteArrayList<>();
        host.initialize();
        RewardedAd ad = new RewardedAd(host.activity, host.server.getAdUnitId("REWARDED"));
        ad.load(new IRewardedAdLoadListener() {
            @Override
            public void onRewardedLoaded(RewardedAd ad) {
                events.add("loaded");
            }

            @Override
            public void onRewardedFailedLoad(RewardedAd ad, LoadError error, String msg) {
                events.add(error + ": " + msg);
            }
        });
        // Show is called only after the load has reported, so the ad is loaded by then.
        TestHost.await(() -> !events.isEmpty());
        ad.show(new IRewardedAdShowListener() {
            @Override
            public void onRewardedShowed(RewardedAd ad) {
                events.add("showed");
            }

            @Override
            public void onRewardedClicked(RewardedAd ad) {
                events.add("clicked");
            }

            @Override
            public void onRewardedClosed(RewardedAd ad) {
                events.add("closed");
            }

            @Override
            public void onRewardedFailedShow(RewardedAd ad, ShowError error, String msg) {
                events.add(error + ": " + msg);
            }

            @Override
            public void onUserRewarded(RewardedAd ad, IReward reward) {
                // Records "no reward" for a null reward, so a missing reward would show in the
                // list.
                events.add(reward == null ? "no reward" : "rewarded");
            }
        }, new RewardedAdShowOptions(new RewardedAdShowOptions.S2SRedeemData("user-7", "custom-7")));
        // The close callback and the server's S2S event can arrive in either order, so the wait
        // covers both.
        TestHost.await(() -> events.contains("closed") && !host.server.getS2SEvents().isEmpty());
        // The reward is reported after the click and before the close.
        assertEquals(List.of("loaded", "showed", "clicked", "rewarded", "closed"), events);
        assertEquals(AdState.UNLOADED, ad.getAdState());
        S2SEvents.S2SEvent redeem = host.server.getS2SEvents().get(0);
        // The first S2S event is a redeem carrying the user id, the custom data, the game id as
        // app id, and the rewarded ad unit id.
        assertEquals(S2SAction.S2S_ACTION_REDEEM_CALLBACKS, redeem.getAction());
        assertEquals("user-7", redeem.getUserId());
        assertEquals("custom-7", redeem.getCustomizedData());
        assertEquals(host.server.getGameId(), redeem.getAppId());
        assertEquals("Rewarded_Android", redeem.getAdUnitId());
    }
}
