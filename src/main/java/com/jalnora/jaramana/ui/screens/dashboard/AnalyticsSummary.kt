/*
 * Holds three integer counts for today, the week and the total, each zero by default.
 */
package com.jalnora.jaramana.ui.screens.dashboard

data class AnalyticsSummary(
    val today: Int = 0,
    val week: Int = 0,
    val total: Int = 0
)
