/*
 * Builds a RadioController from the Context that the injected provider returns. get and the static
 * newInstance both end in a plain constructor call.
 */
package com.jalnora.jaramana.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RadioController_Factory implements Factory<RadioController> {
  private final Provider<Context> contextProvider;

  public RadioController_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RadioController get() {
    // Nothing is cached: each get constructs a fresh RadioController around whatever Context the
    // provider yields at that moment.
    return newInstance(contextProvider.get());
  }

  public static RadioController_Factory create(Provider<Context> contextProvider) {
    return new RadioController_Factory(contextProvider);
  }

  public static RadioController newInstance(Context context) {
    return new RadioController(context);
  }
}
