/*
 * Builds CurrencyViewModel instances for Dagger. get pulls a PreferencesManager from the stored
 * provider on each call and hands it to newInstance, which calls the constructor directly.
 */
package com.jalnora.jaramana.ui.shared;

import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CurrencyViewModel_Factory implements Factory<CurrencyViewModel> {
  private final Provider<PreferencesManager> prefsProvider;

  public CurrencyViewModel_Factory(Provider<PreferencesManager> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public CurrencyViewModel get() {
    // Provider.get runs on every call, so whether two view models share one PreferencesManager
    // depends on how that binding is scoped.
    return newInstance(prefsProvider.get());
  }

  public static CurrencyViewModel_Factory create(Provider<PreferencesManager> prefsProvider) {
    return new CurrencyViewModel_Factory(prefsProvider);
  }

  public static CurrencyViewModel newInstance(PreferencesManager prefs) {
    return new CurrencyViewModel(prefs);
  }
}
