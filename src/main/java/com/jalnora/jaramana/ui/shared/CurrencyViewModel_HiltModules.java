/*
 * Registers CurrencyViewModel through two map entries keyed by its class. BindsModule exposes the
 * instance as a ViewModel, and KeyModule contributes a true flag under the same key.
 */
package com.jalnora.jaramana.ui.shared;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CurrencyViewModel_HiltModules {
  private CurrencyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CurrencyViewModel.class)
    public abstract ViewModel binds(CurrencyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CurrencyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
