/*
 * Holds one number and writes it into a MutablePreferences when invoked, so it can serve as a
 * DataStore edit block.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes the stores support WhatsApp number.
 */
class SaveStoresSupportWhatsappEdit(private val whatsapp: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Replaces any earlier value under this key; all other keys keep their values.
        prefs[PreferencesManager.STORES_SUPPORT_WHATSAPP] = whatsapp
    }

    }
