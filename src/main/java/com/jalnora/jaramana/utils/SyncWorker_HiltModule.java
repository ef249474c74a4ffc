/*
 * Adds SyncWorker_AssistedFactory to the worker assisted-factory map under the full SyncWorker
 * class name, typed as a factory of some ListenableWorker.
 */
package com.jalnora.jaramana.utils;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.jalnora.jaramana.utils.SyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      SyncWorker_AssistedFactory factory);
}
