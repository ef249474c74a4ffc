/*
 * Preferences edit that stores true under PERMISSIONS_ASKED; running it again leaves the same
 * stored state.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

class SetPermissionsAskedEdit : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferencesManager.PERMISSIONS_ASKED] = true
    }

    }
