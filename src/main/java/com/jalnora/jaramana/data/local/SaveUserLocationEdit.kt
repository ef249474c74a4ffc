/*
 * Captures a city and a street, and writes both into a MutablePreferences when invoked as an edit
 * block.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Location-only save of the user's city and street.
 */
class SaveUserLocationEdit(private val city: String, private val street: String) : suspend (MutablePreferences) -> Unit {
    /**
     * Only these two keys change; name and region stay as stored, unlike SaveUserProfileEdit,
     * which writes all four.
     */
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.USER_CITY] = city
        prefs[PreferencesManager.USER_STREET] = street
    }

    }
