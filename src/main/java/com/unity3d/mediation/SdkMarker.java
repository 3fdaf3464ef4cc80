/*
 * An empty marker interface: it declares no methods, so implementing it only tags a type.
 */
package com.unity3d.mediation;

public interface SdkMarker {
}
