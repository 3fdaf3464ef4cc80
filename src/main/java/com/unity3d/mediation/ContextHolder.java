/*
 * Holds an Android Context in a public final field for later use.
 */
package com.unity3d.mediation;

import android.content.Context;

public class ContextHolder implements SdkMarker {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
