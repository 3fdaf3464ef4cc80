/*
 * Bundles the context, game id and outcome listener for UnityMediation.initialize; the context is
 * also used to create MediationSdkImpl when no instance exists yet.
 */
package com.unity3d.mediation;

import android.content.Context;

public final class InitializationConfiguration {
    public final Context context;
    public final String gameId;
    public final IInitializationListener initializationListener;

    public InitializationConfiguration(Context context, String gameId, IInitializationListener initializationListener) {
        this.context = context;
        this.gameId = gameId;
        this.initializationListener = initializationListener;
    }
}
