package com.unity3d.mediation.mediationadapter.ad;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.AdapterConfig;

public interface AdAdapterFactory<A extends AdAdapter<?, ?>> {

    /**
     * Instantiates an Ad and returns it.
     *
     * @param context context to be used by the ad or wrapping instances
     * @param config  provided configuration params
     * @return ad instance
     */
    A create(Context context, AdapterConfig config);
}
