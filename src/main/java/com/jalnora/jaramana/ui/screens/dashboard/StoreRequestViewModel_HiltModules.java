/*
 * Registers StoreRequestViewModel with Hilt through two modules keyed by the same class.
 * BindsModule places the instance in the ViewModel map, and KeyModule places true in the Boolean
 * map.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StoreRequestViewModel_HiltModules {
  private StoreRequestViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body is needed for Binds. The LazyClassKey entry uses the class name, so
     * StoreRequestViewModel is loaded only when the entry is looked up.
     */
    @Binds
    @IntoMap
    @LazyClassKey(StoreRequestViewModel.class)
    public abstract ViewModel binds(StoreRequestViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StoreRequestViewModel.class)
    public static boolean provide() {
      // Always true: the entry marks that the key is present and carries no further data.
      return true;
    }
  }
}
