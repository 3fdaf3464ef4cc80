/*
 * Tests the Unity Ads adapter against a Unity Ads class whose next load and show errors are preset
 * through nextLoadError and nextShowError, and whose committed metadata is readable from
 * MetaData.COMMITTED. Each listener is a recorder proxy that appends every call's method name and
 * enum arguments to heard. The tests wait on heard's size and then compare the whole list. They
 * cover adapter initialization with its consent and COPPA metadata, the adapter-level mapping of
 * each Unity Ads error, and those errors as the app's interstitial listeners hear them. Teardown
 * clears both preset errors so later tests load normally.
 */
package com.unity3d.mediation.unityadsadapter;

import static org.junit.Assert.assertEquals;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.AdState;
import com.unity3d.mediation.IInterstitialAdLoadListener;
import com.unity3d.mediation.IInterstitialAdShowListener;
import com.unity3d.mediation.InterstitialAd;
import com.unity3d.mediation.TestHost;
import com.unity3d.mediation.mediationadapter.AdapterConfig;
import com.unity3d.mediation.mediationadapter.AdapterLoadListener;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialAdAdapter;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialLoadListener;
import com.unity3d.mediation.mediationadapter.ad.interstitial.InterstitialShowListener;
import com.unity3d.mediation.mediationadapter.consent.ConsentRegulation;
import com.unity3d.mediation.mediationadapter.consent.ConsentStatus;
import com.unity3d.mediation.tracking.v2.proto.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsAdapterTest {
    private TestHost host;
    /**
     * A CopyOnWriteArrayList, so callbacks from any thread can append while the test thread reads.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        UnityAds.nextLoadError.set(null);
        UnityAds.nextShowError.set(null);
        host.close();
    }

    @Test
    public void initializationWhilePendingIsQueuedAndCommitsConsentAndCoppa() throws Exception {
        // Unity Ads stays initialized across test classes: start from an uninitialized Unity Ads, restored after.
        Field initialized = UnityAds.class.getDeclaredField("initialized");
        // The initialized flag is static, so the field is read and written with null as the
        // target.
        initialized.setAccessible(true);
        boolean wasInitialized = initialized.getBoolean(null);
        try {
            initialized.setBoolean(null, false);
            UnityAdsAdapter adapter = new UnityAdsAdapter();
            MetaData.COMMITTED.clear();
            // Both loadAd calls are made before either is answered, so the second arrives while
            // initialization is pending. Both must report ADAPTER_AD_NETWORK_ERROR.
            initializeTwice(adapter, config(Map.of("gameId", "", "coppa", "false"), ConsentStatus.GIVEN, ConsentStatus.DENIED));
            assertEquals(List.of("onAdapterLoadFailed ADAPTER_AD_NETWORK_ERROR", "onAdapterLoadFailed ADAPTER_AD_NETWORK_ERROR"), heard);
            // Consent and COPPA are committed even though initialization failed. COPPA false gives
            // privacy mode none, GDPR GIVEN gives gdpr.consent true, and CCPA DENIED gives
            // privacy.consent false.
            assertEquals(Map.of("privacy.mode", "none", "gdpr.consent", true, "privacy.consent", false), MetaData.COMMITTED);

            heard.clear();
            MetaData.COMMITTED.clear();
            // With the server's game id, COPPA true and CCPA not determined, both calls must load.
            initializeTwice(adapter, config(Map.of("gameId", host.server.getGameId(), "coppa", "true"),
                    ConsentStatus.DENIED, ConsentStatus.NOT_DETERMINED));
            assertEquals(List.of("onAdapterLoaded", "onAdapterLoaded"), heard);
            // COPPA true sets privacy mode app and GDPR DENIED sets gdpr.consent false. CCPA
            // NOT_DETERMINED commits no privacy.consent key at all.
            assertEquals(Map.of("privacy.mode", "app", "gdpr.consent", false), MetaData.COMMITTED);
        } finally {
            initialized.setBoolean(null, wasInitialized);
        }
    }

    @Test
    public void unityAdsErrorsAreMappedByTheAdapter() {
        // The ad is created straight from the adapter's factory, so the recorded calls are the
        // adapter-level listener methods.
        InterstitialAdAdapter ad = new UnityAdsAdapter().getInterstitialFactory()
                .create(host.activity, config(Map.of("placementId", "Never_Loaded"), null, null));
        // Presets each Unity Ads load error in turn and waits for its single callback. The ordinal
        // check relies on heard growing by one per error, three in all, as the list below shows.
        for (UnityAds.UnityAdsLoadError error : UnityAds.UnityAdsLoadError.values()) {
            UnityAds.nextLoadError.set(error);
            ad.load(recorder(InterstitialLoadListener.class));
            TestHost.await(() -> heard.size() == error.ordinal() + 1);
        }
        // Showing after only failed loads yields AD_NOT_LOADED, the fourth entry.
        ad.show(host.activity, recorder(InterstitialShowListener.class));
        TestHost.await(() -> heard.size() == 4);
        // A Unity Ads INTERNAL_ERROR at show time must come out as AD_NETWORK_ERROR.
        UnityAds.nextShowError.set(UnityAds.UnityAdsShowError.INTERNAL_ERROR);
        ad.show(host.activity, recorder(InterstitialShowListener.class));
        TestHost.await(() -> heard.size() == 5);
        // The three load errors, in enum order, map to INITIALIZATION_ERROR,
        // ADAPTER_AD_NETWORK_ERROR and NO_FILL.
        assertEquals(List.of("onAdLoadFailed INITIALIZATION_ERROR", "onAdLoadFailed ADAPTER_AD_NETWORK_ERROR",
                "onAdLoadFailed NO_FILL", "onAdShowFailed AD_NOT_LOADED", "onAdShowFailed AD_NETWORK_ERROR"), heard);
    }

    @Test
    public void unityAdsLoadAndShowErrorsReachTheApp() {
        assertEquals("complete", host.initialize());
        InterstitialAd ad = new InterstitialAd(host.activity, "Interstitial_Android");
        UnityAds.nextLoadError.set(UnityAds.UnityAdsLoadError.INTERNAL_ERROR);
        ad.load(recorder(IInterstitialAdLoadListener.class));
        // At the adapter level INTERNAL_ERROR becomes ADAPTER_AD_NETWORK_ERROR, and the message
        // keeps the Unity Ads error name in parentheses.
        TestHost.await(() -> host.server.getDiagnosticEvents().stream().anyMatch(e -> e.getEventType() == EventType.EVENT_TYPE_ADAPTER_LOAD_FAILED
                && "ADAPTER_LOAD_ERROR_ADAPTER_AD_NETWORK_ERROR".equals(e.getStringValuesMap().get("ERROR_TYPE"))
                && e.getStringValuesMap().get("ERROR_MESSAGE").contains("(INTERNAL_ERROR)")));
        // The app's listener hears the same failure, as NO_FILL in the list below.
        TestHost.await(() -> heard.size() == 1);

        // No load error is preset for this second load, and it must succeed.
        ad.load(recorder(IInterstitialAdLoadListener.class));
        TestHost.await(() -> heard.size() == 2);
        UnityAds.nextShowError.set(UnityAds.UnityAdsShowError.INTERNAL_ERROR);
        ad.show(recorder(IInterstitialAdShowListener.class));
        TestHost.await(() -> heard.size() == 3);
        assertEquals(List.of("onInterstitialFailedLoad NO_FILL", "onInterstitialLoaded", "onInterstitialFailedShow AD_NETWORK_ERROR"), heard);
        // A failed show leaves the ad UNLOADED.
        assertEquals(AdState.UNLOADED, ad.getAdState());
    }

    /**
     * Calls loadAd twice back to back with the same config, then waits until both listeners have
     * answered.
     */
    private void initializeTwice(UnityAdsAdapter adapter, AdapterConfig config) {
        adapter.loadAd(host.activity, recorder(AdapterLoadListener.class), config);
        adapter.loadAd(host.activity, recorder(AdapterLoadListener.class), config);
        TestHost.await(() -> heard.size() == 2);
    }

    /**
     * Builds an adapter config. A null status leaves that regulation out of the consent map.
     */
    private static AdapterConfig config(Map<String, String> parameters, ConsentStatus gdpr, ConsentStatus ccpa) {
        Map<ConsentRegulation, ConsentStatus> consents = new EnumMap<>(ConsentRegulation.class);
        if (gdpr != null) {
            consents.put(ConsentRegulation.GDPR, gdpr);
        }
        if (ccpa != null) {
            consents.put(ConsentRegulation.CCPA, ccpa);
        }
        return new AdapterConfig(parameters, consents);
    }

    /** A listener that adds to {@link #heard} each call's method name and enum arguments. */
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy that implements only type. Every interface method returns null, which
        // suits listener methods that return nothing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object methods are answered without being recorded, so the proxy can be compared,
            // hashed and printed. Equality is by identity, the hash is the identity hash, and
            // toString gives the interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            StringBuilder call = new StringBuilder(method.getName());
            // A method with no parameters receives null args, treated here as an empty array.
            for (Object arg : args == null ? new Object[0] : args) {
                // Only enum arguments are kept, so ad objects and messages do not make the
                // recorded text vary.
                if (arg instanceof Enum) {
                    call.append(' ').append(arg);
                }
            }
            heard.add(call.toString());
            return null;
        }));
    }
}
