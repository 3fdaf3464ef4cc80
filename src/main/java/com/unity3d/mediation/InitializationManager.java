/*
 * Contract for starting initialization from a configuration, registering listeners, and reading
 * the current state.
 */
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public interface InitializationManager {
  void initialize(@NonNull InitializationConfiguration configuration);

  void addInitializationListener(@NonNull IInitializationListener listener);

  @NonNull
  InitializationState getInitializationState();
}
