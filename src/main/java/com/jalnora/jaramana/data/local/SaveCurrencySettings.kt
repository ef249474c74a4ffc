/*
 * Writes the currency symbol, position and name into the caller's preferences.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveCurrencySettings(
    prefs: MutablePreferences,
    symbol: String,
    position: String,
    name: String,
) {
    // Each blank argument is skipped, so the value stored earlier stays in place.
    if (symbol.isNotBlank()) prefs[PreferencesManager.CURRENCY_SYMBOL] = symbol
    if (position.isNotBlank()) prefs[PreferencesManager.CURRENCY_POSITION] = position
    if (name.isNotBlank()) prefs[PreferencesManager.CURRENCY_NAME] = name
}
