/*
 * Creates ProductViewModel objects from an ApiService provider and a PreferencesManager provider.
 * create() only stores the two providers. Each get() resolves both, api first and then
 * preferences, and passes them to newInstance, which calls the constructor.
 */
package com.jalnora.jaramana.ui.screens.product;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProductViewModel_Factory implements Factory<ProductViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public ProductViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ProductViewModel get() {
    // A new ProductViewModel is built on every call. Sharing of the api or preferences object
    // depends on the providers' scope.
    return newInstance(apiProvider.get(), prefsProvider.get());
  }

  public static ProductViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new ProductViewModel_Factory(apiProvider, prefsProvider);
  }

  /**
   * Takes resolved dependencies in constructor order: api first, then preferences.
   */
  public static ProductViewModel newInstance(ApiService api, PreferencesManager prefs) {
    return new ProductViewModel(api, prefs);
  }
}
