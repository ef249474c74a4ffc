/*
 * Creates OffersViewModel objects from a single ApiService provider. get() resolves the provider
 * anew on each call and passes the result to newInstance, which invokes the constructor. create()
 * only wraps the provider.
 */
package com.jalnora.jaramana.ui.screens.offers;

import com.jalnora.jaramana.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OffersViewModel_Factory implements Factory<OffersViewModel> {
  private final Provider<ApiService> apiProvider;

  public OffersViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public OffersViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static OffersViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new OffersViewModel_Factory(apiProvider);
  }

  public static OffersViewModel newInstance(ApiService api) {
    return new OffersViewModel(api);
  }
}
