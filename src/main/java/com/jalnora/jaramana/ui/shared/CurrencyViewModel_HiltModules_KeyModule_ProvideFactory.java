/*
 * Supplies KeyModule's true marker as a Factory<Boolean>, and create always returns one shared
 * instance.
 */
package com.jalnora.jaramana.ui.shared;

import dagger.internal.Factory;

public final class CurrencyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CurrencyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CurrencyViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder idiom lets the JVM initialize INSTANCE once, on first use, without explicit
   * locking.
   */
  private static final class InstanceHolder {
    private static final CurrencyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CurrencyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
