/*
 * Writes the admin whatsapp value inside a preferences edit, replacing any earlier one.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveAdminWhatsapp(prefs: MutablePreferences, whatsapp: String) {
    prefs[PreferencesManager.ADMIN_WHATSAPP] = whatsapp
}
