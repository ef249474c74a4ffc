/*
 * Builds a DashboardViewModel from four dependencies, ApiService, PreferencesManager,
 * PendingUploadDao and a Context, each held as a provider. get resolves all four on every call and
 * passes them to newInstance, which calls the constructor directly. The constructor and create
 * take the providers in the same order, and the static newInstance lets callers build the view
 * model from objects they already hold, without going through providers.
 */
package com.jalnora.jaramana.ui.screens.dashboard;

import android.content.Context;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PendingUploadDao;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  private final Provider<PendingUploadDao> pendingDaoProvider;

  private final Provider<Context> appContextProvider;

  public DashboardViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider, Provider<PendingUploadDao> pendingDaoProvider,
      Provider<Context> appContextProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.pendingDaoProvider = pendingDaoProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DashboardViewModel get() {
    // The four providers are queried left to right before construction. If any of them throws, no
    // view model is built and the exception propagates to the caller.
    return newInstance(apiProvider.get(), prefsProvider.get(), pendingDaoProvider.get(), appContextProvider.get());
  }

  public static DashboardViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider, Provider<PendingUploadDao> pendingDaoProvider,
      Provider<Context> appContextProvider) {
    return new DashboardViewModel_Factory(apiProvider, prefsProvider, pendingDaoProvider, appContextProvider);
  }

  public static DashboardViewModel newInstance(ApiService api, PreferencesManager prefs,
      PendingUploadDao pendingDao, Context appContext) {
    // Arguments are matched by position: the order api, prefs, pendingDao, appContext must stay
    // aligned with the DashboardViewModel constructor.
    return new DashboardViewModel(api, prefs, pendingDao, appContext);
  }
}
