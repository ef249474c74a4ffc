/*
 * Builds FcmRetryWorker objects by combining two values known only at run time, Context and
 * WorkerParameters, with an ApiService and a PreferencesManager taken from providers. It does not
 * implement Factory, because get needs those runtime arguments.
 */
package com.jalnora.jaramana.utils;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import javax.inject.Provider;

public final class FcmRetryWorker_Factory {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public FcmRetryWorker_Factory(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  public FcmRetryWorker get(Context context, WorkerParameters workerParams) {
    // Both providers are read on every call, so each worker gets whatever instances those bindings
    // yield at that moment.
    return newInstance(context, workerParams, apiProvider.get(), prefsProvider.get());
  }

  public static FcmRetryWorker_Factory create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new FcmRetryWorker_Factory(apiProvider, prefsProvider);
  }

  public static FcmRetryWorker newInstance(Context context, WorkerParameters workerParams,
      ApiService api, PreferencesManager prefs) {
    return new FcmRetryWorker(context, workerParams, api, prefs);
  }
}
