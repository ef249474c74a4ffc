/*
 * Overwrites the stored last sync time, a Long, in the caller's preferences.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveLastSyncTime(prefs: MutablePreferences, time: Long) {
    prefs[PreferencesManager.LAST_SYNC_TIME] = time
}
