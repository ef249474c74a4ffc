package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.model.PromotionSubmission
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// This file shows part 5 of the DashboardViewModel class: the promotion send, submit and history
// calls, the product add and update calls, and the fields that they use. Other parts of the class
// hold its remaining members.
// Used here, declared in other parts:
//   fun loadDashboard(storeId: Int = 0, token: String? = null, limit: Int? = null)
//   fun updateOffer(offerId: Int, title: String? = null, priceBefore: Double? = null, priceAfter: Double? = null, expiresAt: String? = null, onSuccess: () -> Unit = {})
@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val api:        ApiService,
    private val prefs:      PreferencesManager,
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())

    // ─── Send Promotion ───────────────────────────────
    fun sendPromotion(
        title:      String,
        body:       String,
        scope:      String,
        targetType: String,
        productId:  Int?,
        onSuccess:  () -> Unit,
        onError:    () -> Unit = {},
    ) {
        // The token and store id are captured at call time, so later state changes do not affect
        // this request.
        val token   = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                val r = api.sendPromotion(storeId, "Bearer $token", com.jalnora.jaramana.data.api.PromotionRequest(
                    type      = targetType,
                    target_id = productId,
                    title     = title,
                    body      = body,
                    scope     = scope,
                ))
                // A sent promotion reloads the whole dashboard, while a submission for review only
                // reloads the history.
                if (r.isSuccessful) { loadDashboard(); onSuccess() }
                else onError()
            } catch (e: Exception) { onError() }
        }
    }

    fun submitPromotionForReview(
        title:      String,
        body:       String,
        scope:      String,
        targetType: String,
        productId:  Int?,
        onSuccess:  () -> Unit,
        onError:    () -> Unit = {},
    ) {
        val token   = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                val r = api.submitPromotionForReview(storeId, "Bearer $token", com.jalnora.jaramana.data.api.PromotionRequest(
                    type      = targetType,
                    target_id = productId,
                    title     = title,
                    body      = body,
                    scope     = scope,
                ))
                if (r.isSuccessful) { loadPromotionHistory(); onSuccess() }
                else onError()
            } catch (e: Exception) { onError() }
        }
    }

    fun loadPromotionHistory() {
        val token   = _state.value.token
        val storeId = _state.value.storeId
        // History is only fetched when there is a token and a non-zero store id. The send and
        // submit calls have no such guard.
        if (token.isBlank() || storeId == 0) return
        viewModelScope.launch {
            try {
                val r = api.getStorePromotions(storeId, "Bearer $token")
                if (r.isSuccessful) {
                    // A body that is not an object, or that has no "data" list, is treated as
                    // empty and clears promotions.
                    val raw = (r.body() as? Map<*, *>)?.get("data") as? List<*> ?: emptyList<Any>()
                    // The items are cast without a check. A non-object item throws here, the catch
                    // below swallows it, and promotions keeps its previous value.
                    val list = raw.map { item -> importPromotionSubmission(item as Map<String, Any?>) }
                    _state.value = _state.value.copy(promotions = list)
                }
            } catch (e: Exception) {}
        }
    }

    // Builds a submission from one raw JSON object, with defaults for missing or mistyped values.
    private fun importPromotionSubmission(m: Map<String, Any?>): PromotionSubmission =
        PromotionSubmission(
            id               = (m["id"] as? Number)?.toInt() ?: 0,
            store_id         = (m["store_id"] as? Number)?.toInt() ?: 0,
            type             = m["type"] as? String ?: "",
            target_id        = (m["target_id"] as? Number)?.toInt(),
            title            = m["title"] as? String ?: "",
            body             = m["body"] as? String ?: "",
            scope            = m["scope"] as? String ?: "all",
            target_city      = m["target_city"] as? String,
            status           = m["status"] as? String ?: "pending",
            rejection_reason = m["rejection_reason"] as? String,
            recipients_count = (m["recipients_count"] as? Number)?.toInt(),
            submitted_at     = m["submitted_at"] as? String,
            sent_at          = m["sent_at"] as? String,
        )

    // ─── Add product ─────────────────────────────────
    // ─── إضافة منتج ──────────────────────────────────────────
    fun addProduct(
        name:        String,
        description: String,
        price:       Double,
        categoryId:  Int?,
        sectionId:   Int?            = null,
        imageUrls:   List<String>    = emptyList(),
        onSuccess:   () -> Unit      = {},
        onError:     () -> Unit      = {},
    ) {
        val storeId = _state.value.storeId
        viewModelScope.launch {
            // The token is resolved inside the coroutine because the stored token is read with a
            // suspending first(). The state token is preferred when it is not blank. If both are
            // missing, the header becomes "Bearer " with an empty token.
            val token   = _state.value.token.takeIf { it.isNotBlank() }
                ?: (prefs.getStoreToken().first() ?: "")
            val authHeader = "Bearer $token"

            try {
                // New products are always sent with is_active 1. updateProduct does not send this
                // field.
                val body = mutableMapOf<String, Any>("name" to name, "price" to price, "is_active" to 1)
                if (description.isNotBlank()) body["description"] = description
                if (categoryId != null) body["category_id"] = categoryId
                if (sectionId  != null) body["section_id"]  = sectionId
                if (imageUrls.isNotEmpty()) {
                    body["image_url"] = imageUrls.first()
                    // Images are sent as a JSON array string, with the first URL also sent as
                    // image_url. For example, ["a.jpg","b.jpg"] gives image_url "a.jpg" and images
                    // "[\"a.jpg\",\"b.jpg\"]".
                    body["images"]    = org.json.JSONArray(imageUrls).toString()
                }
                val r = api.addProduct(storeId, authHeader, body)
                if (r.isSuccessful) {
                    loadDashboard()   // تحديث الـ state
                    _state.value = _state.value.copy(
                        successMessage = "✅ تم إضافة المنتج بنجاح"
                    )
                    onSuccess()
                } else {
                    // استخراج رسالة الخطأ من الـ 403
                    val errBody = r.errorBody()?.string()
                    // The "subscription" check runs before "limit", so a 403 body containing both
                    // words shows the subscription message. The error body is read once into
                    // errBody because the response body stream can only be consumed once.
                    val msg = if (r.code() == 403 && errBody?.contains("subscription") == true)
                        "لا يوجد اشتراك نشط أو انتهى اشتراكك"
                    else if (r.code() == 403 && errBody?.contains("limit") == true)
                        "وصلت للحد الأقصى من المنتجات"
                    else "فشل إضافة المنتج: ${r.code()}"
                    _state.value = _state.value.copy(errorMessage = msg)
                    onError()
                }
            } catch (e: Exception) {
                // Any exception is reported as a connection failure, including ones thrown while
                // building the request.
                _state.value = _state.value.copy(errorMessage = "تعذّر الاتصال — تحقق من اتصالك بالإنترنت")
                onError()
            }
        }
    }

    // ─── تعديل منتج ────────────────────────
    fun updateProduct(
        productId:   Int,
        name:        String,
        description: String,
        price:       Double,
        categoryId:  Int?,
        sectionId:   Int?         = null,
        imageUrls:   List<String> = emptyList(),
        onSuccess:   () -> Unit   = {},
        onError:     () -> Unit   = {},
    ) {
        // This method uses only the state token, with no fallback to the stored token as in
        // addProduct.
        val token   = _state.value.token
        val storeId = _state.value.storeId
        val auth    = "Bearer $token"
        viewModelScope.launch {
            try {
                val body = mutableMapOf<String, Any>("name" to name, "price" to price)
                if (description.isNotBlank()) body["description"] = description
                if (categoryId != null) body["category_id"] = categoryId
                if (sectionId  != null) body["section_id"]  = sectionId
                if (imageUrls.isNotEmpty()) {
                    body["image_url"] = imageUrls.first()
                    body["images"]    = org.json.JSONArray(imageUrls).toString()
                } else {
                    // لا رابط جديد → امسح الصور القديمة (يمثّل "حذف صورة")
                    body["image_url"] = ""
                    body["images"]    = ""
                }

                val r = api.updateProduct(storeId, productId, auth, body)
                if (r.isSuccessful) {
                    loadDashboard()
                    _state.value = _state.value.copy(successMessage = "✅ تم تحديث المنتج بنجاح")
                    onSuccess()
                } else {
                    _state.value = _state.value.copy(errorMessage = "فشل تحديث المنتج: ${r.code()}")
                    onError()
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(errorMessage = "تعذّر الاتصال")
                onError()
            }
        }
    }

}
