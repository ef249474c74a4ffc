/*
 * Creates a StoreLoginViewModel from an ApiService and a PreferencesManager supplied through
 * providers. get reads both providers and passes the results to newInstance, which calls the
 * constructor. create builds a new factory around the given pair of providers.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreLoginViewModel_Factory implements Factory<StoreLoginViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public StoreLoginViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StoreLoginViewModel get() {
    // Nothing is cached: each call reads both providers again and constructs a separate
    // StoreLoginViewModel.
    return newInstance(apiProvider.get(), prefsProvider.get());
  }

  public static StoreLoginViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new StoreLoginViewModel_Factory(apiProvider, prefsProvider);
  }

  public static StoreLoginViewModel newInstance(ApiService api, PreferencesManager prefs) {
    // The parameters are positional, so their order here must follow the StoreLoginViewModel
    // constructor.
    return new StoreLoginViewModel(api, prefs);
  }
}
