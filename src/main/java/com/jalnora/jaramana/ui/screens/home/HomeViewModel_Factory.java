/*
 * Builds HomeViewModel instances from five providers. create() only stores the providers and
 * resolves nothing. Each get() call pulls one value from every provider, in the order api, store
 * DAO, category DAO, offer DAO, preferences. It then passes them to newInstance, which calls the
 * HomeViewModel constructor directly.
 */
package com.jalnora.jaramana.ui.screens.home;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.CategoryDao;
import com.jalnora.jaramana.data.local.OfferDao;
import com.jalnora.jaramana.data.local.PreferencesManager;
import com.jalnora.jaramana.data.local.StoreDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<StoreDao> storeDaoProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<OfferDao> offerDaoProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public HomeViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<StoreDao> storeDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<OfferDao> offerDaoProvider, Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.storeDaoProvider = storeDaoProvider;
    this.categoryDaoProvider = categoryDaoProvider;
    this.offerDaoProvider = offerDaoProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are queried on every call. Whether two HomeViewModel objects share a DAO or
    // ApiService therefore depends on each provider's own scope, not on this factory.
    return newInstance(apiProvider.get(), storeDaoProvider.get(), categoryDaoProvider.get(), offerDaoProvider.get(), prefsProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<StoreDao> storeDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<OfferDao> offerDaoProvider, Provider<PreferencesManager> prefsProvider) {
    return new HomeViewModel_Factory(apiProvider, storeDaoProvider, categoryDaoProvider, offerDaoProvider, prefsProvider);
  }

  /**
   * Accepts already-resolved dependencies, so a caller holding them can bypass the providers. The
   * argument order must match the HomeViewModel constructor.
   */
  public static HomeViewModel newInstance(ApiService api, StoreDao storeDao,
      CategoryDao categoryDao, OfferDao offerDao, PreferencesManager prefs) {
    return new HomeViewModel(api, storeDao, categoryDao, offerDao, prefs);
  }
}
