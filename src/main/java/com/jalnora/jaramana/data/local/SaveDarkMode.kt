/*
 * Overwrites the stored dark-mode flag in the caller's preferences.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveDarkMode(prefs: MutablePreferences, isDark: Boolean) {
    prefs[PreferencesManager.IS_DARK_MODE] = isDark
}
