/*
 * Streams the saved search history string, or "[]" when unset, as after clearSearchHistory.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun searchHistoryFlow(preferences: Flow<Preferences>): Flow<String> =
    preferences.map { it[PreferencesManager.SEARCH_HISTORY] ?: "[]" }
