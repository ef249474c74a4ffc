package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removing the key makes searchHistoryFlow emit its "[]" default again.
 */
internal suspend fun clearSearchHistory(it: MutablePreferences) {
    it.remove(PreferencesManager.SEARCH_HISTORY)
}
