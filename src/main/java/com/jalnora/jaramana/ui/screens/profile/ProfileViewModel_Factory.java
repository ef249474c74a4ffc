/*
 * Creates ProfileViewModel objects from a PreferencesManager provider and an ApiService provider.
 * create() only stores the providers. Each get() resolves both and passes them to newInstance,
 * which calls the constructor.
 */
package com.jalnora.jaramana.ui.screens.profile;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<PreferencesManager> prefsProvider;

  private final Provider<ApiService> apiProvider;

  public ProfileViewModel_Factory(Provider<PreferencesManager> prefsProvider,
      Provider<ApiService> apiProvider) {
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Preferences come before api here, unlike the other screen factories, because that is the
    // ProfileViewModel constructor's parameter order.
    return newInstance(prefsProvider.get(), apiProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<PreferencesManager> prefsProvider,
      Provider<ApiService> apiProvider) {
    return new ProfileViewModel_Factory(prefsProvider, apiProvider);
  }

  /**
   * Swapping these two arguments would not compile, since their types differ. Keep them aligned
   * with the constructor if it changes.
   */
  public static ProfileViewModel newInstance(PreferencesManager prefs, ApiService api) {
    return new ProfileViewModel(prefs, api);
  }
}
