/*
 * Implements GameInfo from the Android package manager and a SessionIdentifiers holder. The app
 * version is read once at construction and the installation id is passed through from the holder.
 * The game id sits in an atomic reference that starts as UNINITIALIZED.
 */
package com.unity3d.mediation.gameinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.mediation.SessionIdentifiers;
import com.unity3d.mediation.logger.MediationLogger;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;

public final class GameInfoImpl implements GameInfo {
    public final SessionIdentifiers externalData;
    /**
     * This field is public and non-final, so the reference itself can be replaced; reads go
     * through get(), so updates made from other threads are seen.
     */
    public AtomicReference<String> gameId;

    @Override
    public String getGameId() {
        // Throws NullPointerException if a null value was stored in the reference.
        String gameId = this.gameId.get();
        Intrinsics.checkNotNullExpressionValue(gameId, "_gameId.get()");
        return gameId;
    }

    @Override
    public String getInstallationId() {
        return externalData.installationId;
    }

    public final String appVersion;

    @Override
    public String getAppVersion() {
        return this.appVersion;
    }

    public GameInfoImpl(Context context, SessionIdentifiers externalData) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(externalData, "externalData");
        this.gameId = new AtomicReference<>("UNINITIALIZED");
        this.externalData = externalData;
        String appVersion = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = null;
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    packageName = packageInfo.versionName;
                }
            }
            appVersion = packageName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            MediationLogger.logFine(Intrinsics.stringPlus("Failed to find package name for current application: ", nameNotFoundException));
        }
        // A missing package, null package info or null versionName all give an empty string, so
        // getAppVersion never returns null.
        this.appVersion = appVersion == null ? "" : appVersion;
    }
}
