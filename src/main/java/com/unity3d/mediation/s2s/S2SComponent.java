package com.unity3d.mediation.s2s;

/**
 * Marker for S2S component
 */
public interface S2SComponent {}
