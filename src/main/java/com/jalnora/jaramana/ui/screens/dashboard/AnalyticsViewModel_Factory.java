/*
 * Creates an AnalyticsViewModel from an ApiService and a PreferencesManager, each taken from an
 * injected provider. get reads both providers and hands the results to newInstance, which calls
 * the constructor. create does nothing but pair the two providers in a new factory.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsViewModel_Factory implements Factory<AnalyticsViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public AnalyticsViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AnalyticsViewModel get() {
    // Both providers are read on every call, api before prefs, and a fresh view model is returned
    // each time.
    return newInstance(apiProvider.get(), prefsProvider.get());
  }

  public static AnalyticsViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new AnalyticsViewModel_Factory(apiProvider, prefsProvider);
  }

  public static AnalyticsViewModel newInstance(ApiService api, PreferencesManager prefs) {
    // Arguments are positional, so this order must match the order of the AnalyticsViewModel
    // constructor's parameters.
    return new AnalyticsViewModel(api, prefs);
  }
}
