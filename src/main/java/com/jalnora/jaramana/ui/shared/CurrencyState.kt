/*
 * Holds a currency symbol and where it goes around prices.
 */
package com.jalnora.jaramana.ui.shared

data class CurrencyState(
    val symbol: String   = "ل.س",
    val position: String = "after",
)
