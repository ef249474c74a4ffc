/*
 * Builds ImageUploadWorker objects by joining the runtime Context and WorkerParameters with three
 * provided dependencies: the API service, the pending-upload DAO and preferences. get needs those
 * runtime values, so it is called once per worker, and newInstance fixes the order of the
 * constructor arguments.
 */
package com.jalnora.jaramana.utils;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PendingUploadDao;
import com.jalnora.jaramana.data.local.PreferencesManager;

import javax.inject.Provider;

public final class ImageUploadWorker_Factory {
  private final Provider<ApiService> apiProvider;

  /**
   * Supplies the pending-upload DAO given to each worker, the one dependency here that the other
   * worker factories in this package do not take.
   */
  private final Provider<PendingUploadDao> pendingDaoProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public ImageUploadWorker_Factory(Provider<ApiService> apiProvider,
      Provider<PendingUploadDao> pendingDaoProvider, Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.pendingDaoProvider = pendingDaoProvider;
    this.prefsProvider = prefsProvider;
  }

  public ImageUploadWorker get(Context context, WorkerParameters params) {
    // All three providers are resolved on each call, in declaration order, before the worker
    // constructor runs.
    return newInstance(context, params, apiProvider.get(), pendingDaoProvider.get(), prefsProvider.get());
  }

  public static ImageUploadWorker_Factory create(Provider<ApiService> apiProvider,
      Provider<PendingUploadDao> pendingDaoProvider, Provider<PreferencesManager> prefsProvider) {
    return new ImageUploadWorker_Factory(apiProvider, pendingDaoProvider, prefsProvider);
  }

  public static ImageUploadWorker newInstance(Context context, WorkerParameters params,
      ApiService api, PendingUploadDao pendingDao, PreferencesManager prefs) {
    return new ImageUploadWorker(context, params, api, pendingDao, prefs);
  }
}
