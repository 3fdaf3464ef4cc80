/*
 * A single-method contract for handing a non-null Runnable task to an implementation.
 */
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public interface ThreadDispatcher {

  void dispatch(@NonNull Runnable task);
}
