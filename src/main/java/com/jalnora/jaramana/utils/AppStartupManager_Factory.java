/*
 * Creates AppStartupManager objects from three providers: the API service, preferences and the
 * Android Context. get resolves them and passes them in that order to newInstance. create and the
 * public constructor are equivalent ways to build the factory, and newInstance lets callers pass
 * in dependencies they already have, without providers.
 */
package com.jalnora.jaramana.utils;

import android.content.Context;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppStartupManager_Factory implements Factory<AppStartupManager> {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  private final Provider<Context> contextProvider;

  public AppStartupManager_Factory(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppStartupManager get() {
    // Each get resolves all three providers again, in api, prefs, context order, and any exception
    // from a provider propagates before the constructor runs.
    return newInstance(apiProvider.get(), prefsProvider.get(), contextProvider.get());
  }

  public static AppStartupManager_Factory create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider, Provider<Context> contextProvider) {
    return new AppStartupManager_Factory(apiProvider, prefsProvider, contextProvider);
  }

  public static AppStartupManager newInstance(ApiService api, PreferencesManager prefs,
      Context context) {
    return new AppStartupManager(api, prefs, context);
  }
}
