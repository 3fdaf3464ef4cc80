package com.unity3d.mediation.waterfall;

import com.unity3d.mediation.mediationadapter.AdNetwork;

/**
 * Creates the loaders of one ad format for the ad networks of a waterfall.
 */
public interface LoaderFactory<T> {
    Class<?> getAdapterClass();

    AdapterLoader<T> createLoader(AdNetwork adNetwork) throws IllegalArgumentException;
}
