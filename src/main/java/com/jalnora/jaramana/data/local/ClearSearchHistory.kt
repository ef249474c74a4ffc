/*
 * Removes the search history key, so searchHistoryFlow then emits its "[]" fallback.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearSearchHistory(prefs: MutablePreferences) {
    prefs.remove(PreferencesManager.SEARCH_HISTORY)
}
