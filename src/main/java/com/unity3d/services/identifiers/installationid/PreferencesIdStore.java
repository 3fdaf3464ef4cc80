/*
 * Stores one identifier string under a fixed key in a private SharedPreferences file, opening the
 * file afresh on each read and write.
 */
package com.unity3d.services.identifiers.installationid;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesIdStore implements IdStore {

    public final Context context;
    public final String settingsFile;
    public final String key;

    public PreferencesIdStore(Context context, String settingsFile, String key) {

        this.context = context;
        this.settingsFile = settingsFile;
        this.key = key;
    }

    @Override
    public final String getId() {
        String str = context.getSharedPreferences(settingsFile, Context.MODE_PRIVATE).getString(key, "");
        // This check means callers always receive a non-null string.
        return str != null ? str : "";
    }

    @Override
    public final void setId(String str) {

        final SharedPreferences.Editor edit = context.getSharedPreferences(settingsFile, Context.MODE_PRIVATE).edit();
        edit.putString(key, str);
        // apply writes to disk asynchronously, but a later getId in the same process sees the new
        // value at once.
        edit.apply();

    }
}
