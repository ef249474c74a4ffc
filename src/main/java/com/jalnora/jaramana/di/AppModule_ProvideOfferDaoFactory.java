/*
 * Supplies an OfferDao to Dagger. get asks the injected AppDatabase provider for a database and
 * passes it to the static provideOfferDao, which delegates to AppModule and can also be called
 * directly with a database already in hand.
 */
package com.jalnora.jaramana.di;

import com.jalnora.jaramana.data.local.AppDatabase;
import com.jalnora.jaramana.data.local.OfferDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideOfferDaoFactory implements Factory<OfferDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideOfferDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public OfferDao get() {
    return provideOfferDao(dbProvider.get());
  }

  public static AppModule_ProvideOfferDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideOfferDaoFactory(dbProvider);
  }

  public static OfferDao provideOfferDao(AppDatabase db) {
    // checkNotNullFromProvides throws if AppModule returns null, so a missing DAO fails here
    // rather than at its first use.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOfferDao(db));
  }
}
