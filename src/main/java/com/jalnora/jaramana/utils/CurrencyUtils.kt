/*
 * Prints the number, then a space, then the symbol ("$" by default), dropping decimals for whole
 * values: 12.0 gives "12 $" and 12.5 gives "12.50 $".
 */
package com.jalnora.jaramana.utils

fun formatPrice(price: Double, currencySymbol: String? = null): String {
    val symbol = currencySymbol ?: "\$"
    val priceStr = if (price == price.toLong().toDouble()) {
        price.toLong().toString()
    } else {
        String.format("%.2f", price)
    }
    return "$priceStr $symbol"
}
