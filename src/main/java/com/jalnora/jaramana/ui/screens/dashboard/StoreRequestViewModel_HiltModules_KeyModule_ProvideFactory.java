/*
 * Adapts StoreRequestViewModel's KeyModule.provide to a Factory of Boolean. With no state to keep,
 * create hands out one shared instance.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import dagger.internal.Factory;

public final class StoreRequestViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StoreRequestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StoreRequestViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Lazy holder idiom: the JVM creates INSTANCE when InstanceHolder is first accessed, which
     * happens on the first create call.
     */
    private static final StoreRequestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StoreRequestViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
