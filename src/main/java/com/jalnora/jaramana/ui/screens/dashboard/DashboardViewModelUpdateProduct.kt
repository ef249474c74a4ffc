/*
 * Sends an edited product to the store's update endpoint and reports the outcome through the view
 * model's state and the caller's callbacks. Optional fields go into the request map only when
 * present. On success the dashboard is reloaded before the success message is set and onSuccess
 * runs.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import org.json.JSONArray

internal suspend fun DashboardViewModel.updateProductRequest(
    name: String,
    price: Double,
    description: String,
    categoryId: Int?,
    sectionId: Int?,
    imageUrls: List<String>,
    storeId: Int,
    productId: Int,
    token: String,
    onSuccess: () -> Unit,
    onError: () -> Unit,
) {
    try {
        val body = mutableMapOf<String, Any>(
            "name" to name,
            "price" to price
        )
        if (description.isNotBlank()) body["description"] = description
        categoryId?.let { body["category_id"] = it }
        sectionId?.let { body["section_id"] = it }
        // With URLs a and b, image_url gets a and images gets the JSON array string ["a","b"]; an
        // empty list leaves both keys out of the body.
        if (imageUrls.isNotEmpty()) {
            body["image_url"] = imageUrls.first()
            val arr = JSONArray()
            imageUrls.forEach { arr.put(it) }
            body["images"] = arr.toString()
        }
        val r = api.updateProduct(storeId, productId, "Bearer $token", body)
        if (r.isSuccessful) {
            loadDashboard()
            _state.value = _state.value.copy(successMessage = "✅ تم تحديث المنتج")
            onSuccess()
        } else {
            _state.value = _state.value.copy(error = "فشل تحديث المنتج: ${r.code()}")
            onError()
        }
    } catch (e: Exception) {
        // Any thrown exception lands here, including one from loadDashboard, so onError can run
        // after the update call itself returned success.
        _state.value = _state.value.copy(error = "تعذّر الاتصال")
        onError()
    }
}
