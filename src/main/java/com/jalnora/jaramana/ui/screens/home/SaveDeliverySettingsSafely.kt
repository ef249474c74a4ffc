package com.jalnora.jaramana.ui.screens.home

/**
 * Callers get no signal whether the settings were actually saved.
 */
internal suspend fun HomeViewModel.saveDeliverySettingsSafely(deliveryEnabled: Boolean, deliveryWhatsapp: String) {
    try {
        prefs.saveDeliverySettings(deliveryEnabled, deliveryWhatsapp)
    } catch (e: Exception) {
        // Failures to persist the settings are ignored.
    }
}
