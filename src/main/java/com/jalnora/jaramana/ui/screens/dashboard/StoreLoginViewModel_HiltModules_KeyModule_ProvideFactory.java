/*
 * Turns StoreLoginViewModel's KeyModule.provide into a Factory of Boolean. Since the factory
 * carries no state, create returns a single shared instance.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import dagger.internal.Factory;

public final class StoreLoginViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StoreLoginViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StoreLoginViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * InstanceHolder is initialised once, on first use, so INSTANCE is created the first time
     * create runs.
     */
    private static final StoreLoginViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StoreLoginViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
