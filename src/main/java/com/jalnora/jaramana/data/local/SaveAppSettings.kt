/*
 * Writes one batch of app settings into a DataStore MutablePreferences supplied by the caller,
 * using PreferencesManager keys. The maintenance flag, the force-update flag and the minimum
 * version are always overwritten.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveAppSettings(
    prefs: MutablePreferences,
    maintenance: Boolean,
    forceUpdate: Boolean,
    minVersion: String,
    maintenanceMessage: String,
    playStoreUrl: String,
    latestVersion: Int,
    currencySymbol: String,
    currencyPosition: String,
    currencyName: String,
) {
    prefs[PreferencesManager.MAINTENANCE_MODE] = maintenance
    prefs[PreferencesManager.FORCE_UPDATE] = forceUpdate
    prefs[PreferencesManager.MIN_APP_VERSION] = minVersion
    // Blank strings and a latestVersion of zero or less are skipped, so the value stored earlier
    // stays. For example, latestVersion 0 keeps the old latest version.
    if (maintenanceMessage.isNotBlank()) prefs[PreferencesManager.MAINTENANCE_MESSAGE] = maintenanceMessage
    if (playStoreUrl.isNotBlank()) prefs[PreferencesManager.PLAY_STORE_URL] = playStoreUrl
    if (latestVersion > 0) prefs[PreferencesManager.LATEST_ANDROID_VERSION] = latestVersion
    if (currencySymbol.isNotBlank()) prefs[PreferencesManager.CURRENCY_SYMBOL] = currencySymbol
    if (currencyPosition.isNotBlank()) prefs[PreferencesManager.CURRENCY_POSITION] = currencyPosition
    if (currencyName.isNotBlank()) prefs[PreferencesManager.CURRENCY_NAME] = currencyName
}
