/*
 * Collects device facts behind the DeviceProvider interface. The constructor takes a snapshot
 * once: build strings with null replaced by "", display density and pixel size with fallbacks of
 * 1, a device type, and whether the Unity player class can be loaded. Connectivity, orientation
 * and language are read again on every call. getDeviceInfo and getDetailedDeviceInfo gather these
 * values into objects; the detailed form passes raw pixel width and height, while getScreenWidth
 * and getScreenHeight divide by density. The user agent is cached in the mutable userAgent field
 * after its first non-empty lookup.
 */
package com.unity3d.mediation.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.icu.util.ULocale;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.unity3d.mediation.logger.MediationLogger;

import java.util.Locale;

public class DeviceInfoProvider implements DeviceProvider {

    public final Context context;
    public final String model;
    public final String manufacturer;
    public final int apiLevel;
    public final String osVersion;
    public final float density;
    public final int screenHeight;
    public final int screenWidth;
    /**
     * Starts empty and is filled lazily by getUserAgent; it is the only field that changes after
     * construction.
     */
    public String userAgent;
    public final DeviceType deviceType;
    public final boolean hasUnity;

    public final String sdkVersion;

    public DeviceInfoProvider(Context context) {
        this.context = context;
        this.model = Build.MODEL == null ? "" : Build.MODEL;
        this.manufacturer = Build.MANUFACTURER  == null ? "" : Build.MANUFACTURER;
        this.apiLevel = Build.VERSION.SDK_INT;
        this.osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        // Falls back to a density of 1 when no display metrics exist, so the dp conversions below
        // then return plain pixels.
        this.density = Resources.getSystem().getDisplayMetrics() != null ? Resources.getSystem().getDisplayMetrics().density : 1f;
        this.screenHeight = Resources.getSystem() != null && Resources.getSystem().getDisplayMetrics() != null ? Resources.getSystem().getDisplayMetrics().heightPixels : 1;
        this.screenWidth = Resources.getSystem() != null && Resources.getSystem().getDisplayMetrics() != null ? Resources.getSystem().getDisplayMetrics().widthPixels : 1;
        this.userAgent = "";

        // Discern device type
        DeviceType tmpDevice;
        // The checks run in priority order. Television UI mode wins, then a large or bigger screen
        // layout means TABLET, and only after that is telephony consulted.
        Object uiModeService = context.getSystemService(Context.UI_MODE_SERVICE);
        UiModeManager uiModeManager = uiModeService instanceof UiModeManager ? (UiModeManager) uiModeService : null;
        if (uiModeManager != null &&
                uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            tmpDevice = DeviceType.TV;
        } else if ((context.getResources() != null && context.getResources().getConfiguration() != null
                && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            tmpDevice = DeviceType.TABLET;
        } else {
            Object telephonyService = context.getSystemService(Context.TELEPHONY_SERVICE);
            TelephonyManager tm = telephonyService instanceof TelephonyManager ? (TelephonyManager) telephonyService : null;
            Integer manager = tm != null ? tm.getPhoneType() : null;
            // OTHER results only when a TelephonyManager is present and reports PHONE_TYPE_NONE; a
            // missing telephony service defaults to PHONE.
            tmpDevice = (manager != null && manager.intValue() == TelephonyManager.PHONE_TYPE_NONE) ? DeviceType.OTHER : DeviceType.PHONE;
        }
        this.deviceType = tmpDevice;
        // The Unity player class is only present in Unity games
        boolean unityFound = true;
        // Class.forName succeeds only when the Unity player class is on the classpath, so a
        // ClassNotFoundException just clears the flag.
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException e) {
            unityFound = false;
        }
        this.hasUnity = unityFound;
        MediationLogger.logInfo("Mediation SDK version: " + "1.1.0");
        this.sdkVersion = "1.1.0";
    }

    @Override
    public float getDensity() {
        return this.density;
    }

    @Override
    public int getScreenHeight() {
        // Converts pixels to density-independent units with truncation: 1920 px at density 2.625
        // gives 731. A zero density returns raw pixels instead of dividing by it.
        return this.density != 0.0f ? (int)(this.screenHeight / this.density) : this.screenHeight;
    }

    @Override
    public boolean hasUnity() {
        return this.hasUnity;
    }

    @Override
    public String getSdkVersion() {
        return this.sdkVersion;
    }

    @Override
    public int getScreenWidth() {
        return this.density != 0.0f ? (int)(this.screenWidth / this.density) : this.screenWidth;
    }

    @Override
    public boolean isCleartextTrafficPermitted() {
        // Before API 23 there is no network security policy, so cleartext is permitted
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkSecurityPolicy instance = NetworkSecurityPolicy.getInstance();
            // A null policy instance is treated as not permitting cleartext.
            return instance != null ? instance.isCleartextTrafficPermitted() : false;
        } else {
            return true;
        }
    }

    public ConnectivityType getConnectivityType() {
        // WIFI is tested first, so only non-WIFI cases reach the checks below.
        if (this.isWifiConnected()) {
            return ConnectivityType.WIFI;
        }
        Object connectivityService = this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager c = connectivityService instanceof ConnectivityManager ? (ConnectivityManager) connectivityService : null;
        NetworkInfo activeNetworkInfo = c != null ? c.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;

        // Any connected non-WIFI active network is reported as CELLULAR, whatever its transport; a
        // missing service, no active network, or a disconnected one gives OTHER.
        if (isConnected) {
            return ConnectivityType.CELLULAR;
        } else {
            return ConnectivityType.OTHER;
        }
    }

    public final boolean isWifiConnected() {
        Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager c = connectivityService instanceof ConnectivityManager ? (ConnectivityManager) connectivityService : null;
        if (c != null) {
            // true only if the active network is a connected WIFI network
            NetworkInfo i = c.getActiveNetworkInfo();
            if (i != null && i.isConnected() && i.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ScreenOrientation getScreenOrientation() {
        int orientation = context.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return ScreenOrientation.LANDSCAPE;
            case Configuration.ORIENTATION_PORTRAIT:
                return ScreenOrientation.PORTRAIT;
            default:
                // Fall through
        }
        return ScreenOrientation.OTHER;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Connectivity is queried again on each call, while the build fields come from the
        // constructor snapshot.
        return new DeviceInfo(
                manufacturer,
                model,
                apiLevel,
                osVersion,
                getConnectivityType());
    }

    @Override
    public DetailedDeviceInfo getDetailedDeviceInfo() {
        return new DetailedDeviceInfo(
                manufacturer,
                model,
                apiLevel,
                osVersion,
                getConnectivityType(),
                screenWidth,
                screenHeight,
                getUserAgent(context),
                getLanguage(),
                deviceType,
                getScreenOrientation());
    }

    /**
     * Asks WebSettings and caches the answer; if that throws a RuntimeException, the http.agent
     * system property is used instead. An empty or null answer leaves the cache empty, so the
     * lookup is tried again on the next call.
     */
    private String getUserAgent(Context context) {
        if (userAgent.length() == 0) {
            try {
                String ua = WebSettings.getDefaultUserAgent(context);
                userAgent = ua != null ? ua : "";
            } catch (RuntimeException e) {
                String ua = System.getProperty("http.agent");
                userAgent = ua != null ? ua : "";
            }
        }
        return userAgent;
    }

    private String getLanguage() {
        String getLanguage = null;
        // ULocale is used only from API level N (24). Earlier releases, or an empty tag, fall back
        // to java.util.Locale's default, and a null result becomes "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ULocale locale = ULocale.getDefault();
            getLanguage = locale != null ? locale.toLanguageTag() : null;
        }

        if (getLanguage == null || getLanguage.length() == 0) {
            getLanguage = Locale.getDefault().toLanguageTag();
        }

        return getLanguage != null ? getLanguage : "";
    }
}
