/*
 * Saves store settings through the update endpoint, then reloads the dashboard on success and
 * writes a success or error message into state. Logo, cover and open status are sent only when
 * set. onDone runs on every path because it sits after the try block.
 */
package com.jalnora.jaramana.ui.screens.dashboard

internal suspend fun DashboardViewModel.updateStoreSettingsRequest(
    name: String,
    description: String,
    whatsapp: String,
    city: String,
    street: String,
    brandColor: String,
    workingHoursJson: String,
    logoUrl: String,
    coverUrl: String,
    isOpenNow: Int,
    storeId: Int,
    token: String,
    onDone: () -> Unit,
) {
    try {
        // A whatsapp value of 0991 is sent as 9630991, while 963991 is sent unchanged.
        val body = mutableMapOf<String, Any>(
            "name" to name,
            "description" to description,
            // Ensure the number carries the 963 country code
            "whatsapp" to (if (whatsapp.startsWith("963")) whatsapp else "963$whatsapp"),
            "city" to city,
            "street" to street,
            "brand_color" to brandColor,
            "working_hours_json" to workingHoursJson
        )
        if (logoUrl.isNotBlank()) body["logo_url"] = logoUrl
        if (coverUrl.isNotBlank()) body["cover_url"] = coverUrl
        // -1 means no open status was chosen, so is_open_now is left out; any other value, such as
        // 0 or 1, is sent as given.
        if (isOpenNow != -1) body["is_open_now"] = isOpenNow
        val r = api.updateStore(storeId, "Bearer $token", body)
        if (r.isSuccessful) {
            loadDashboard()
            _state.value = _state.value.copy(successMessage = "تم حفظ الإعدادات")
        } else {
            _state.value = _state.value.copy(error = "تعذّر حفظ الإعدادات: ${r.code()}")
        }
    } catch (e: Exception) {
        _state.value = _state.value.copy(error = "تعذّر حفظ الإعدادات")
    }
    onDone()
}
