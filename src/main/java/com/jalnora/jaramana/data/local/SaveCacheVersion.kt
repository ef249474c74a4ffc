/*
 * Overwrites the stored cache version string in the caller's preferences.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveCacheVersion(prefs: MutablePreferences, version: String) {
    prefs[PreferencesManager.CACHE_VERSION] = version
}
