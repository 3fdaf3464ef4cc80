package com.unity3d.mediation;

/**
 * The entry point of the Unity Mediation SDK.
 */
public final class UnityMediation {

    /**
     * Initializes the SDK; the configuration's listener hears the outcome.
     */
    public static synchronized void initialize(InitializationConfiguration configuration) {
        if (MediationSdkImpl.instance == null) {
            MediationSdkImpl.instance = new MediationSdkImpl(configuration.context);
        }
        MediationSdkImpl.instance.getInitializationManager().initialize(configuration);
    }

    public static InitializationState getInitializationState() {
        return MediationSdkImpl.instance == null ? InitializationState.UNINITIALIZED
            : MediationSdkImpl.instance.getInitializationManager().getInitializationState();
    }
}
