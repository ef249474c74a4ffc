/*
 * One day's label and count, for store visits and product views.
 */
package com.jalnora.jaramana.ui.screens.dashboard

data class DailyVisit(val day: String, val count: Int)
