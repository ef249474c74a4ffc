/*
 * Fills the api and prefs fields of an existing JaramanaFirebaseService instead of passing them to
 * a constructor. injectMembers reads each provider once per call and delegates to the static
 * setters. These write the fields directly, so the fields must not be private.
 */
package com.jalnora.jaramana.utils;

import com.jalnora.jaramana.data.api.ApiService;
import com.jalnora.jaramana.data.local.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JaramanaFirebaseService_MembersInjector implements MembersInjector<JaramanaFirebaseService> {
  private final Provider<ApiService> apiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public JaramanaFirebaseService_MembersInjector(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<JaramanaFirebaseService> create(Provider<ApiService> apiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new JaramanaFirebaseService_MembersInjector(apiProvider, prefsProvider);
  }

  @Override
  public void injectMembers(JaramanaFirebaseService instance) {
    // api is set before prefs, and each write overwrites any earlier value, so injecting twice
    // replaces both references.
    injectApi(instance, apiProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectApi(JaramanaFirebaseService instance, ApiService api) {
    instance.api = api;
  }

  public static void injectPrefs(JaramanaFirebaseService instance, PreferencesManager prefs) {
    instance.prefs = prefs;
  }
}
