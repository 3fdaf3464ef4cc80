/*
 * Holds one installation id in a preferences-backed IdStore, and init must run before getId. The
 * first getId that finds an empty stored id saves a new random UUID, and later calls return that
 * UUID. Both methods are synchronized, so concurrent first calls make only one id.
 */
package com.unity3d.services.identifiers;

import android.content.Context;

import com.unity3d.services.identifiers.installationid.IdStore;
import com.unity3d.services.identifiers.installationid.PreferencesIdStore;

import java.util.UUID;

/**
 * An id of this installation of the app: made once and kept in the preferences.
 */
public final class InstallationId {
    public static final InstallationId INSTANCE = new InstallationId();

    private IdStore idStore;

    public synchronized void init(Context context) {
        idStore = new PreferencesIdStore(context.getApplicationContext(), "unityads-installinfo", "unityads-idfi");
    }

    public synchronized String getId() {
        String id = idStore.getId();
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            idStore.setId(id);
        }
        return id;
    }
}
