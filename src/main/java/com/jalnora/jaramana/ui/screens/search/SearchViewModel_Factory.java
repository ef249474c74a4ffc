/*
 * Creates SearchViewModel objects from an ApiService provider and a PreferencesManager provider.
 * create() only stores the providers. Each get() resolves both, api first, and passes them to
 * newInstance, which calls the constructor.
 */
package com.jalnora.jaramana.ui.screens.search;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public SearchViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SearchViewModel get() {
    // Every call builds a new SearchViewModel. Whether instances share dependencies depends on the
    // providers' scope.
    return newInstance(apiProvider.get(), prefsProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new SearchViewModel_Factory(apiProvider, prefsProvider);
  }

  /**
   * Takes resolved dependencies in constructor order: api, then preferences.
   */
  public static SearchViewModel newInstance(ApiService api, PreferencesManager prefs) {
    return new SearchViewModel(api, prefs);
  }
}
