/*
 * Stores the search history as one JSON string, replacing the previous value.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveSearchHistory(prefs: MutablePreferences, json: String) {
    prefs[PreferencesManager.SEARCH_HISTORY] = json
}
