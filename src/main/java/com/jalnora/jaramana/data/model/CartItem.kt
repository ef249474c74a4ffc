/*
 * Holds one product line of a cart, with its price, quantity (default one) and the store it comes
 * from.
 */
package com.jalnora.jaramana.data.model

data class CartItem(
    val productId: Int,
    val productName: String,
    val productImage: String?,
    val price: Double,
    val currencySymbol: String = "$",
    val storeId: Int,
    val storeName: String,
    val storeAddress: String,
    val storeWhatsapp: String,
    val quantity: Int = 1,
    val specs: String = ""
)
