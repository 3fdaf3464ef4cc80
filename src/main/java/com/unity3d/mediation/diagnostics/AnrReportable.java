/*
 * Empty marker interface with no methods, adding no behavior by itself.
 */
package com.unity3d.mediation.diagnostics;

public interface AnrReportable {
}
