/*
 * Streams the last sync time from preferences, emitting 0 when none has been recorded yet.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun lastSyncTimeFlow(preferences: Flow<Preferences>): Flow<Long> =
    preferences.map { it[PreferencesManager.LAST_SYNC_TIME] ?: 0L }
