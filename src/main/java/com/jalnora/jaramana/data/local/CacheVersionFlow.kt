/*
 * Streams the saved cache version from each preference snapshot, emitting null until one is
 * stored.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun cacheVersionFlow(preferences: Flow<Preferences>): Flow<String?> =
    preferences.map { it[PreferencesManager.CACHE_VERSION] }
