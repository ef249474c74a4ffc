/*
 * Creates a DeliveryViewModel for Dagger. get pulls an ApiService from its provider and passes it
 * to newInstance, which calls the constructor; create only wraps a provider in a new factory.
 */
package com.jalnora.jaramana.ui.screens.cart;

import com.jalnora.jaramana.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeliveryViewModel_Factory implements Factory<DeliveryViewModel> {
  private final Provider<ApiService> apiProvider;

  public DeliveryViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DeliveryViewModel get() {
    // Every call returns a new view model, and ApiService is requested anew each time.
    return newInstance(apiProvider.get());
  }

  public static DeliveryViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new DeliveryViewModel_Factory(apiProvider);
  }

  public static DeliveryViewModel newInstance(ApiService api) {
    return new DeliveryViewModel(api);
  }
}
