/*
 * Holds a view total and a per-day DailyVisit list, defaulting to zero and empty.
 */
package com.jalnora.jaramana.ui.screens.dashboard

data class ProductViewsData(val total: Int = 0, val dailyViews: List<DailyVisit> = emptyList())
