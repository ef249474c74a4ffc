package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Overwrites any stored value as given, with no validation or trimming.
 */
internal suspend fun saveAdminWhatsapp(it: MutablePreferences, whatsapp: String) {
    it[PreferencesManager.ADMIN_WHATSAPP] = whatsapp
}
