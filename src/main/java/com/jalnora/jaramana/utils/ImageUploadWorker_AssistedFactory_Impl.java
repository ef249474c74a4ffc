/*
 * Implements ImageUploadWorker_AssistedFactory by passing each create call's Context and
 * WorkerParameters to ImageUploadWorker_Factory, which supplies the API, the pending-upload DAO
 * and preferences. create and createFactoryProvider build the same single-instance InstanceFactory
 * and differ only in the declared Provider type.
 */
package com.jalnora.jaramana.utils;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ImageUploadWorker_AssistedFactory_Impl implements ImageUploadWorker_AssistedFactory {
  private final ImageUploadWorker_Factory delegateFactory;

  ImageUploadWorker_AssistedFactory_Impl(ImageUploadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ImageUploadWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<ImageUploadWorker_AssistedFactory> create(
      ImageUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ImageUploadWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ImageUploadWorker_AssistedFactory> createFactoryProvider(
      ImageUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ImageUploadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
