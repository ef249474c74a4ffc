/*
 * Assisted factory type producing SyncWorker from a Context and WorkerParameters.
 */
package com.jalnora.jaramana.utils;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SyncWorker_AssistedFactory extends WorkerAssistedFactory<SyncWorker> {
}
