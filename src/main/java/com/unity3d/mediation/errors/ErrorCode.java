/*
 * Error codes for blocked actions and for using an unloaded ad.
 */
package com.unity3d.mediation.errors;

public enum ErrorCode {
    ACTION_BLOCKED,
    AD_NOT_LOADED
}
