/*
 * Drops the saved store token, id and name together within one preferences edit.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearStoreSession(prefs: MutablePreferences) {
    prefs.remove(PreferencesManager.STORE_TOKEN)
    prefs.remove(PreferencesManager.STORE_ID)
    prefs.remove(PreferencesManager.STORE_NAME)
}
