/*
 * Adds DashboardViewModel to Hilt's ViewModel maps. BindsModule maps its class key to the injected
 * instance, and KeyModule maps the same key to true in the Boolean map.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DashboardViewModel_HiltModules {
  private DashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract Binds method only declares the mapping. LazyClassKey keys it by class name, so
     * the class loads only on lookup.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DashboardViewModel.class)
    public abstract ViewModel binds(DashboardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DashboardViewModel.class)
    public static boolean provide() {
      // The value is always true; what counts is that the key is present.
      return true;
    }
  }
}
