/*
 * Sends one add-offer call for a store, then writes the outcome into the view model's shared
 * state: on success it reloads the dashboard and then sets a success message, and otherwise it
 * sets an error.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import kotlinx.coroutines.CoroutineScope

/** Executes the add-offer HTTP call and updates success/error state. */
internal class AddOfferRequest(
    private val title: String,
    private val priceAfter: Double,
    private val description: String,
    private val productId: Int?,
    private val priceBefore: Double?,
    private val expiresAt: String?,
    private val viewModel: DashboardViewModel,
    private val storeId: Int,
    private val token: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Only title and price_after are always sent. Optional keys are added only when
            // present, and a blank description is left out.
            val body = mutableMapOf<String, Any>("title" to title, "price_after" to priceAfter)
            if (description.isNotBlank()) body["description"] = description
            productId?.let { body["product_id"] = it }
            priceBefore?.let { body["price_before"] = it }
            expiresAt?.let { body["expires_at"] = it }
            val response = viewModel.api.addOffer(storeId, "Bearer $token", body)
            if (response.isSuccessful) {
                viewModel.loadDashboard()
                viewModel._state.value = viewModel._state.value.copy(successMessage = "تم إضافة العرض")
            } else {
                // The HTTP status is appended, so a 422 response ends the message with 422.
                viewModel._state.value = viewModel._state.value.copy(error = "فشل إضافة العرض: ${response.code()}")
            }
        } catch (e: Exception) {
            // Any thrown Exception gets a generic error with no status code.
            viewModel._state.value = viewModel._state.value.copy(error = "تعذّر إضافة العرض")
        }
    }
}
