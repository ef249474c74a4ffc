/*
 * Passes the currency symbol, position and name on to prefs, and silently discards any exception
 * that is thrown.
 */
package com.jalnora.jaramana.ui.screens.home

internal suspend fun HomeViewModel.saveCurrencySettings(currencySymbol: String, currencyPosition: String, currencyName: String) {
    try {
        prefs.saveCurrencySettings(currencySymbol, currencyPosition, currencyName)
    } catch (_: Exception) { }
}
