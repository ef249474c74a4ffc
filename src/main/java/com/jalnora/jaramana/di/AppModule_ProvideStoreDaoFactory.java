/*
 * Supplies a StoreDao by feeding the database from the injected provider into
 * AppModule.provideStoreDao. get and outside callers both go through the static provideStoreDao.
 */
package com.jalnora.jaramana.di;

import com.jalnora.jaramana.data.local.AppDatabase;
import com.jalnora.jaramana.data.local.StoreDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideStoreDaoFactory implements Factory<StoreDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideStoreDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public StoreDao get() {
    return provideStoreDao(dbProvider.get());
  }

  public static AppModule_ProvideStoreDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideStoreDaoFactory(dbProvider);
  }

  public static StoreDao provideStoreDao(AppDatabase db) {
    // AppModule's result is checked for null and rejected with an exception, so this path never
    // hands out a null StoreDao.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStoreDao(db));
  }
}
