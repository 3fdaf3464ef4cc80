package com.unity3d.mediation.unityadsadapter.sdk;

/**
 * Class to define Consent (true/false) values for Unity
 *
 */
public class ConsentValues {
    public static final Boolean TRUE = true;
    public static final Boolean FALSE = false;
}
