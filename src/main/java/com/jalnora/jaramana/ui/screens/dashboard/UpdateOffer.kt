/*
 * Edits an existing offer as a partial update: only the arguments that are non-null go into the
 * request map, so null means "leave unchanged". It posts through api.updateOffer. On success it
 * reloads the dashboard, sets a success message and then calls onSuccess. There is no error
 * callback, so failures show up only in _state.error.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun DashboardViewModel.updateOffer(
    title: String?,
    priceBefore: Double?,
    priceAfter: Double?,
    expiresAt: String?,
    storeId: Int,
    offerId: Int,
    token: String,
    onSuccess: () -> Unit
) {
    viewModelScope.launch {
        try {
            // Values are Any? so that a map built only from non-null arguments still fits the
            // parameter type; passing all nulls sends an empty map.
            val body = mutableMapOf<String, Any?>()
            if (title != null) body["title"] = title
            if (priceBefore != null) body["price_before"] = priceBefore
            if (priceAfter != null) body["price_after"] = priceAfter
            // expires_at: included even if ""
            if (expiresAt != null) body["expires_at"] = expiresAt
            val r = api.updateOffer(storeId, offerId, "Bearer $token", body)
            if (r.isSuccessful) {
                // The reload starts before onSuccess is called, so the caller sees the success
                // message while fresh offer data is still loading.
                loadDashboard()
                _state.value = _state.value.copy(successMessage = "تم تعديل العرض")
                onSuccess()
            } else {
                _state.value = _state.value.copy(error = "فشل تعديل العرض")
            }
        } catch (_: Exception) {
            _state.value = _state.value.copy(error = "تعذّر الاتصال")
        }
    }
}
