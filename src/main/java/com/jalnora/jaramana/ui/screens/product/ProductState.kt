/*
 * Immutable snapshot of the product screen's UI; its defaults describe a load in progress with no
 * product, store or error.
 */
package com.jalnora.jaramana.ui.screens.product

import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.Store

data class ProductState(
    val isLoading: Boolean = true,
    val product: Product? = null,
    val store: Store? = null,
    val relatedProducts: List<Product> = emptyList(),
    val selectedImageIndex: Int = 0,
    val error: String? = null
)
