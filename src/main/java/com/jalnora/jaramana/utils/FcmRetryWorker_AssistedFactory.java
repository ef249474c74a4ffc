/*
 * Assisted factory type producing FcmRetryWorker from a Context and WorkerParameters.
 */
package com.jalnora.jaramana.utils;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface FcmRetryWorker_AssistedFactory extends WorkerAssistedFactory<FcmRetryWorker> {
}
