/*
 * Overwrites the delivery flag and the WhatsApp string together. A blank whatsapp value is still
 * written.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveDeliverySettings(prefs: MutablePreferences, enabled: Boolean, whatsapp: String) {
    prefs[PreferencesManager.DELIVERY_ENABLED] = enabled
    prefs[PreferencesManager.DELIVERY_WHATSAPP] = whatsapp
}
