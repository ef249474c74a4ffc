/*
 * Immutable snapshot of the offers screen: all offers, the shown subset, filter key and error.
 */
package com.jalnora.jaramana.ui.screens.offers

import com.jalnora.jaramana.data.model.Offer

data class OffersState(
    val isLoading: Boolean = true,
    val offers: List<Offer> = emptyList(),
    val filteredOffers: List<Offer> = emptyList(),
    val selectedFilter: String = "all",
    val error: String? = null
)
