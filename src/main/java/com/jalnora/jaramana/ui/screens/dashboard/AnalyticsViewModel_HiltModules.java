/*
 * Lets Hilt supply AnalyticsViewModel. BindsModule adds the instance to the ViewModel map under
 * its class key, and KeyModule adds true under the same key to the Boolean map.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AnalyticsViewModel_HiltModules {
  private AnalyticsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * LazyClassKey stores the key as a class name, which defers loading AnalyticsViewModel until
     * the map entry is used.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AnalyticsViewModel.class)
    public abstract ViewModel binds(AnalyticsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AnalyticsViewModel.class)
    public static boolean provide() {
      // The constant true marks membership; no caller needs any other value.
      return true;
    }
  }
}
