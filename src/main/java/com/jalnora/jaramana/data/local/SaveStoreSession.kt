/*
 * Overwrites the token, store id and store name together, so all three describe one session. Blank
 * values are still written.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveStoreSession(prefs: MutablePreferences, token: String, storeId: Int, storeName: String) {
    prefs[PreferencesManager.STORE_TOKEN] = token
    prefs[PreferencesManager.STORE_ID] = storeId
    prefs[PreferencesManager.STORE_NAME] = storeName
}
