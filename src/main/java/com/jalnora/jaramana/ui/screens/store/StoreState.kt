/*
 * Holds the store screen's state as one immutable value: store data, products, sections, offers,
 * rating figures, product paging and loading or error flags.
 */
package com.jalnora.jaramana.ui.screens.store

import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.data.model.StoreSection

/**
 * Defaults describe a first load under way: nothing loaded, no error, page 1, and more products
 * assumed available.
 */
data class StoreState(
    val isLoading: Boolean       = true,
    val isRefreshing: Boolean    = false,
    val store: Store?            = null,
    val products: List<Product>  = emptyList(),
    val sections: List<StoreSection> = emptyList(),
    val offers: List<Offer>      = emptyList(),
    val selectedSectionId: Int   = -1,
    val error: String?           = null,
    val userRating: Int          = 0,
    val storeRating: Double      = 0.0,
    val ratingCount: Int         = 0,
    val isRating: Boolean        = false,
    val showRating: Boolean      = false,
    val currentProductPage: Int  = 1,
    val hasMoreProducts: Boolean = true,
    val isLoadingMoreProducts: Boolean = false,
)
