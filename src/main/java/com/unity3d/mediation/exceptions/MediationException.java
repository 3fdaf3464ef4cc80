/*
 * Unchecked exception carrying only a message, plus a nested subclass that adds nothing but its
 * own type, so callers can catch it separately.
 */
package com.unity3d.mediation.exceptions;

public class MediationException extends RuntimeException {

    public MediationException(String s) {
        super(s);
    }

    public static class SpecificMediationException extends MediationException {
        public SpecificMediationException(String s) {
            super(s);
        }
    }
}
