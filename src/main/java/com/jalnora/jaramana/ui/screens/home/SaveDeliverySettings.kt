/*
 * Saves the delivery flag and WhatsApp number via prefs, ignoring any exception.
 */
package com.jalnora.jaramana.ui.screens.home

internal suspend fun HomeViewModel.saveDeliverySettings(enabled: Boolean, whatsapp: String) {
    try {
        prefs.saveDeliverySettings(enabled, whatsapp)
    } catch (_: Exception) { }
}
