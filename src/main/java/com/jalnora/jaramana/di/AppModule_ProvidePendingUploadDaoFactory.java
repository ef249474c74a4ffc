/*
 * Builds a PendingUploadDao for Dagger. get pulls an AppDatabase from the injected provider and
 * hands it to the static providePendingUploadDao, which calls AppModule. The factory keeps no DAO
 * of its own, so every get goes back to the provider.
 */
package com.jalnora.jaramana.di;

import com.jalnora.jaramana.data.local.AppDatabase;
import com.jalnora.jaramana.data.local.PendingUploadDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePendingUploadDaoFactory implements Factory<PendingUploadDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvidePendingUploadDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PendingUploadDao get() {
    // The database is fetched again on each call; whether the calls share one database depends on
    // how dbProvider is bound.
    return providePendingUploadDao(dbProvider.get());
  }

  public static AppModule_ProvidePendingUploadDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvidePendingUploadDaoFactory(dbProvider);
  }

  public static PendingUploadDao providePendingUploadDao(AppDatabase db) {
    // A null from AppModule raises an exception here instead of reaching the class that depends on
    // the DAO.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePendingUploadDao(db));
  }
}
