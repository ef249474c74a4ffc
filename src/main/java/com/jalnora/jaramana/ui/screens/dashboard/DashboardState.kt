/*
 * Holds one immutable snapshot of a store dashboard's data: store identity and token, a paged
 * product list with an optional section filter, sections, categories, offers, promotion history,
 * the selected tab, one-off error and success messages, and display settings.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.PromotionSubmission
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.data.model.StoreSection

/**
 * A default instance starts with isLoading true, page 1 and empty lists, so it describes a first
 * load still in progress.
 */
data class DashboardState(
    val isLoading: Boolean = true,
    val storeId: Int = 0,
    val storeName: String = "",
    val token: String = "",

    val store: Store? = null,
    val products: List<Product> = emptyList(),
    val productsPage: Int = 1,
    val hasMoreProducts: Boolean = false,
    val isLoadingMore: Boolean = false,
    val filterSectionId: Int? = null,
    val sections: List<StoreSection> = emptyList(),
    val categories: List<Category> = emptyList(),
    val offers: List<Offer> = emptyList(),

    val selectedTab: Int = 0,

    val error: String? = null,
    val successMessage: String? = null,
    val aiDescriptionEnabled: Boolean = true,
    val showHidden: Int = 0,
    val promotionHistory: List<PromotionSubmission> = emptyList()
)
