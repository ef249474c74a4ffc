/*
 * Makes StoreLoginViewModel available through Hilt. BindsModule contributes the instance to the
 * ViewModel map, and KeyModule contributes true under the same class key to the Boolean map.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StoreLoginViewModel_HiltModules {
  private StoreLoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * LazyClassKey records the class by name, so building the map does not force
     * StoreLoginViewModel to load.
     */
    @Binds
    @IntoMap
    @LazyClassKey(StoreLoginViewModel.class)
    public abstract ViewModel binds(StoreLoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StoreLoginViewModel.class)
    public static boolean provide() {
      // A constant true, because the entry only signals that the key exists.
      return true;
    }
  }
}
