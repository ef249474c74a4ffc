/*
 * Submits a promotion for review instead of sending it at once. It builds the same kind of request
 * map as the immediate send, but also carries the scope value itself. It posts through
 * api.submitPromotion and, on success, starts a reload of the promotion history. Results reach the
 * caller through the callbacks and through _state's successMessage or error, with the same 403
 * marker mapping. Everything runs in viewModelScope.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun DashboardViewModel.submitPromotionForReview(
    title: String,
    body: String,
    targetType: String,
    scope: String,
    productId: Int?,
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
                "type" to targetType,
                "scope" to scope
            )
            // target_id is present only when the target is not the store and a product id was
            // given; otherwise the server gets just type and scope.
            if (targetType != "store" && productId != null) requestBody["target_id"] = productId
            // scope=city → include store's city
            if (scope == "city") {
                // The city comes from the store already held in _state, so a dashboard that has
                // not loaded its store sends scope "city" with no target_city.
                val city = _state.value.store?.city ?: ""
                if (city.isNotBlank()) requestBody["target_city"] = city
            }

            val r = api.submitPromotion(storeId, "Bearer $token", requestBody)
            if (r.isSuccessful) {
                onSuccess()
                // Refresh history
                loadPromotionHistory()
                _state.value = _state.value.copy(successMessage = "تم إرسال الترويج للمراجعة")
            } else {
                // The error body is read once here and then checked against each marker; a null
                // body means the generic message in else.
                val errStr = r.errorBody()?.string()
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
            _state.value = _state.value.copy(error = "تعذّر إرسال الترويج للمراجعة")
            onError()
        }
    }
}
