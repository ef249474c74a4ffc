/*
 * Creates a StoreRequestViewModel from an ApiService and a PreferencesManager, each supplied
 * through an injected provider. get resolves both providers and forwards the results to
 * newInstance, which calls the constructor; create stores the two providers in a new factory.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreRequestViewModel_Factory implements Factory<StoreRequestViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public StoreRequestViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public StoreRequestViewModel get() {
    // On every call api is read before prefs, and a new StoreRequestViewModel comes back each
    // time.
    return newInstance(apiProvider.get(), prefsProvider.get());
  }

  public static StoreRequestViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new StoreRequestViewModel_Factory(apiProvider, prefsProvider);
  }

  public static StoreRequestViewModel newInstance(ApiService api, PreferencesManager prefs) {
    // The parameters are passed by position, so this order has to stay in step with the
    // StoreRequestViewModel constructor.
    return new StoreRequestViewModel(api, prefs);
  }
}
