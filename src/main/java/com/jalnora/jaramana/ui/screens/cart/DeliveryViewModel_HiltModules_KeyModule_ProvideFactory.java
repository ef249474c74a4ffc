/*
 * Exposes KeyModule.provide as a Factory of Boolean. The factory holds no state, so create returns
 * one shared instance.
 */
package com.jalnora.jaramana.ui.screens.cart;

import dagger.internal.Factory;

public final class DeliveryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeliveryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeliveryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialised on first access, so INSTANCE is built once, on the first
     * call to create.
     */
    private static final DeliveryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeliveryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
