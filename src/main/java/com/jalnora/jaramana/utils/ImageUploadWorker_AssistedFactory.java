/*
 * Assisted factory type producing ImageUploadWorker from a Context and WorkerParameters.
 */
package com.jalnora.jaramana.utils;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ImageUploadWorker_AssistedFactory extends WorkerAssistedFactory<ImageUploadWorker> {
}
