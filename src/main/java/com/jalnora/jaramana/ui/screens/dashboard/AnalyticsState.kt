/*
 * Bundles dashboard analytics results with their date range, an optional error and optional
 * per-product view details.
 */
package com.jalnora.jaramana.ui.screens.dashboard

/**
 * The defaults describe a first load in progress, with no data yet and blank dates.
 */
data class AnalyticsState(
    val isLoading: Boolean = true,
    val summary: AnalyticsSummary = AnalyticsSummary(),
    val dailyVisits: List<DailyVisit> = emptyList(),
    val topProducts: List<TopProduct> = emptyList(),
    val topOffers: List<TopOffer> = emptyList(),
    val fromDate: String = "",
    val toDate: String = "",
    val error: String? = null,
    val selectedProductViews: ProductViewsData? = null,
    val isLoadingProductViews: Boolean = false
)
