/*
 * Registers DeliveryViewModel with Hilt's ViewModel maps through two Dagger modules that share one
 * class key. BindsModule enters the injected instance into a map of ViewModel, and KeyModule marks
 * the same key with true in a map of Boolean.
 */
package com.jalnora.jaramana.ui.screens.cart;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeliveryViewModel_HiltModules {
  private DeliveryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds needs no body. LazyClassKey keys the entry by class name, so the class is loaded only
     * when the entry is looked up.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DeliveryViewModel.class)
    public abstract ViewModel binds(DeliveryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeliveryViewModel.class)
    public static boolean provide() {
      // Only the key's presence matters here, so the value is always true.
      return true;
    }
  }
}
