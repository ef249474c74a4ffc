/*
 * Streams one store's rating, read under a per-store key built from storeId, defaulting to 0.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun storeRatingFlow(preferences: Flow<Preferences>, storeId: Int): Flow<Int> =
    preferences.map { it[PreferencesManager.storeRatingKey(storeId)] ?: 0 }
