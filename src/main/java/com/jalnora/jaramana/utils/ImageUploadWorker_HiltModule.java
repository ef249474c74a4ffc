/*
 * Adds ImageUploadWorker_AssistedFactory to the map of worker assisted factories, under the key
 * string that names the ImageUploadWorker class in full.
 */
package com.jalnora.jaramana.utils;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface ImageUploadWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.jalnora.jaramana.utils.ImageUploadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      ImageUploadWorker_AssistedFactory factory);
}
