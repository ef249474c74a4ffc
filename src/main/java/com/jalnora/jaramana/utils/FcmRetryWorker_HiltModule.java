/*
 * Puts FcmRetryWorker_AssistedFactory into a map of worker factories, typed as a
 * WorkerAssistedFactory of some ListenableWorker and keyed by the worker's fully qualified class
 * name.
 */
package com.jalnora.jaramana.utils;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface FcmRetryWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.jalnora.jaramana.utils.FcmRetryWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      FcmRetryWorker_AssistedFactory factory);
}
