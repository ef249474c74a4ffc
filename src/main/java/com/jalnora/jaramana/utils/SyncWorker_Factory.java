/*
 * Builds SyncWorker objects by combining the runtime Context and WorkerParameters with five
 * provided dependencies: the API service, the store, category and offer DAOs, and preferences. get
 * takes those runtime arguments, so this class cannot be a plain Factory. create and the
 * constructor only store the providers and resolve nothing.
 */
package com.jalnora.jaramana.utils;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.CategoryDao;
import com.jalnora.jaramana.data.local.OfferDao;
import com.jalnora.jaramana.data.local.PreferencesManager;
import com.jalnora.jaramana.data.local.StoreDao;

import javax.inject.Provider;

public final class SyncWorker_Factory {
  private final Provider<ApiService> apiProvider;

  private final Provider<StoreDao> storeDaoProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<OfferDao> offerDaoProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public SyncWorker_Factory(Provider<ApiService> apiProvider,
      Provider<StoreDao> storeDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<OfferDao> offerDaoProvider, Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.storeDaoProvider = storeDaoProvider;
    this.categoryDaoProvider = categoryDaoProvider;
    this.offerDaoProvider = offerDaoProvider;
    this.prefsProvider = prefsProvider;
  }

  public SyncWorker get(Context context, WorkerParameters params) {
    // Each call resolves all five providers in the order api, store, category, offer, prefs.
    // Because the three DAO types differ, passing them in the wrong order is a compile-time type
    // error.
    return newInstance(context, params, apiProvider.get(), storeDaoProvider.get(), categoryDaoProvider.get(), offerDaoProvider.get(), prefsProvider.get());
  }

  public static SyncWorker_Factory create(Provider<ApiService> apiProvider,
      Provider<StoreDao> storeDaoProvider, Provider<CategoryDao> categoryDaoProvider,
      Provider<OfferDao> offerDaoProvider, Provider<PreferencesManager> prefsProvider) {
    return new SyncWorker_Factory(apiProvider, storeDaoProvider, categoryDaoProvider, offerDaoProvider, prefsProvider);
  }

  /**
   * newInstance fixes the constructor order: context, params, api, store, category, offer, prefs.
   * get delegates here, so a constructor change needs updating here and in the provider lists.
   */
  public static SyncWorker newInstance(Context context, WorkerParameters params, ApiService api,
      StoreDao storeDao, CategoryDao categoryDao, OfferDao offerDao, PreferencesManager prefs) {
    return new SyncWorker(context, params, api, storeDao, categoryDao, offerDao, prefs);
  }
}
