/*
 * Overwrites the stored FCM token string in the caller's preferences.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveFcmToken(prefs: MutablePreferences, token: String) {
    prefs[PreferencesManager.FCM_TOKEN] = token
}
