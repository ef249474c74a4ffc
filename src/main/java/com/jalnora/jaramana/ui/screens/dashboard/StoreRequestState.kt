/*
 * Holds loading, success and error fields for a store request, all cleared by default.
 */
package com.jalnora.jaramana.ui.screens.dashboard

data class StoreRequestState(val isLoading: Boolean = false, val success: Boolean = false, val error: String? = null)
