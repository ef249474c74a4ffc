/*
 * Declares the method that injects dependencies into a JaramanaFirebaseService.
 */
package com.jalnora.jaramana.utils;

public interface JaramanaFirebaseService_GeneratedInjector {
  void injectJaramanaFirebaseService(JaramanaFirebaseService jaramanaFirebaseService);
}
