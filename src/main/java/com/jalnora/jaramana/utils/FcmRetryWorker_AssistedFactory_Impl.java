/*
 * Implements FcmRetryWorker_AssistedFactory by forwarding each create call to
 * FcmRetryWorker_Factory, which adds the provided API and preferences objects to the runtime
 * Context and WorkerParameters. Both static methods wrap a single new implementation in an
 * InstanceFactory, so that provider always returns the same object.
 */
package com.jalnora.jaramana.utils;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class FcmRetryWorker_AssistedFactory_Impl implements FcmRetryWorker_AssistedFactory {
  private final FcmRetryWorker_Factory delegateFactory;

  FcmRetryWorker_AssistedFactory_Impl(FcmRetryWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FcmRetryWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<FcmRetryWorker_AssistedFactory> create(
      FcmRetryWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FcmRetryWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<FcmRetryWorker_AssistedFactory> createFactoryProvider(
      FcmRetryWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FcmRetryWorker_AssistedFactory_Impl(delegateFactory));
  }
}
