/*
 * Preferences edit that stores true under PROFILE_COMPLETED; it only ever writes true, so repeated
 * runs change nothing further.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

class SetProfileCompletedEdit : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.PROFILE_COMPLETED] = true
    }

    }
