/*
 * Sends a store promotion at once from the dashboard. The form fields go into a request map, plus
 * a product target and the loaded store's city when they apply. The map is posted through
 * api.sendPromotion with a bearer token. The outcome is reported twice: through the onSuccess or
 * onError callback, and as a successMessage or error copied into _state. All work runs in
 * viewModelScope, so the callbacks fire from that coroutine after the response arrives.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun DashboardViewModel.sendPromotion(
    title: String,
    body: String,
    targetType: String,
    productId: Int?,
    scope: String,
    storeId: Int,
    token: String,
    onSuccess: () -> Unit,
    onError: () -> Unit
) {

    viewModelScope.launch {
        try {
            val requestBody = mutableMapOf<String, Any>(
                "title" to title,
                "body" to body,
                "type" to targetType
            )
            // A target_id is added only for non-store targets that have a product, so "product"
            // with productId 12 sends target_id 12, while "store" never sends one.
            if (targetType != "store" && productId != null) requestBody["target_id"] = productId
            // scope=city → include store's city
            if (scope == "city") {
                // A store that is not loaded, or that has a blank city, leaves target_city out,
                // and the request still goes ahead.
                val city = _state.value.store?.city ?: ""
                if (city.isNotBlank()) requestBody["target_city"] = city
            }

            val r = api.sendPromotion(storeId, "Bearer $token", requestBody)
            if (r.isSuccessful) {
                onSuccess()
                _state.value = _state.value.copy(successMessage = "تم إرسال الترويج")
            } else {
                // With no error body this is null, so none of the 403 branches can match and the
                // generic failure message is shown.
                val errStr = r.errorBody()?.string()
                // Branches are tried in order and the first match wins: a 403 whose body contains
                // PROMOTION_LIMIT_REACHED gets the quota message, while a 500 with that same text
                // falls to else.
                when {
                    r.code() == 403 && errStr?.contains("SUBSCRIPTION_EXPIRED") == true -> {
                        _state.value = _state.value.copy(error = "⚠️ اشتراكك منتهٍ — تواصل مع الإدارة لتجديد اشتراكك")
                    }
                    r.code() == 403 && errStr?.contains("PROMOTION_LIMIT_REACHED") == true -> {
                        _state.value = _state.value.copy(error = "انتهت حصتك الشهرية من الترويجات — تواصل مع الدعم لزيادة الحد")
                    }
                    r.code() == 403 && errStr?.contains("FEATURE_DISABLED") == true -> {
                        _state.value = _state.value.copy(error = "ميزة الترويج غير مفعّلة — تواصل مع الإدارة")
                    }
                    else -> {
                        _state.value = _state.value.copy(error = "فشل إرسال الترويج — حاول مجدداً")
                    }
                }
                onError()
            }
        } catch (_: Exception) {
            _state.value = _state.value.copy(error = "تعذّر إرسال الترويج")
            onError()
        }
    }
}
