/*
 * Captures four profile fields and, when invoked as a preferences edit, stores each under its own
 * key, replacing earlier values.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

class SaveUserProfileEdit(
    private val name: String,
    private val city: String,
    private val region: String,
    private val street: String
) : suspend (MutablePreferences) -> Unit {
    /**
     * Keys other than these four, such as the completion flag, keep their stored values.
     */
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.USER_NAME] = name
        prefs[PreferencesManager.USER_CITY] = city
        prefs[PreferencesManager.USER_REGION] = region
        prefs[PreferencesManager.USER_STREET] = street
    }

    }
