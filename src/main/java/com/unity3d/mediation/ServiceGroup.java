/*
 * Groups the kinds of backend services into four categories.
 */
package com.unity3d.mediation;

public interface ServiceGroup {
    enum ServiceCategory {
        INSTANTIATION,
        TRACKING,
        DIAGNOSTICS,
        S2S
    }
}
