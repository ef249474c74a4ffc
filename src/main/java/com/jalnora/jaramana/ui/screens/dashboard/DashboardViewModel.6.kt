package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiClient
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.model.StoreSection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * All actions report through actionMessage on success and errorMsg on failure, never both in one
 * update.
 */
class DashboardViewModel(application: android.app.Application) : ViewModel() {
    internal val api: ApiService = ApiClient.service
    private val prefs = PreferencesManager(application)
    internal val _state = MutableStateFlow(DashboardState())

    fun updateOffer(
        offerId: Int,
        title: String?,
        priceBefore: Double?,
        priceAfter: Double?,
        expiresAt: String?,
        onSuccess: () -> Unit,
    ) {
        // Token and store id are captured at call time, so state changes while the request runs
        // don't affect it.
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // Only non-null arguments are sent; a null argument leaves its key out of the body
                // entirely.
                val body = mutableMapOf<String, Any>()
                if (title != null) body["title"] = title
                if (priceBefore != null) body["price_before"] = priceBefore
                if (priceAfter != null) body["price_after"] = priceAfter
                if (expiresAt != null) body["expires_at"] = expiresAt
                val resp = api.updateOffer(storeId, offerId, "Bearer $token", body)
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(actionMessage = "✅ تم تحديث العرض")
                    // The reload is launched before the callback runs, so the caller can react
                    // immediately while fresh data is still loading.
                    loadDashboard()
                    onSuccess()
                } else {
                    _state.value = _state.value.copy(errorMsg = "فشل تحديث العرض")
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(errorMsg = "تعذّر التعديل")
            }
        }
    }

    fun updateStoreSettings(
        name: String,
        description: String,
        whatsapp: String,
        city: String,
        street: String,
        brandColor: String,
        workingHoursJson: String,
        logoUrl: String = "",
        coverUrl: String = "",
        isOpenNow: Int = -1,
        onDone: () -> Unit,
    ) {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                val body = buildMap<String, Any> {
                    put("name", name)
                    put("description", description)
                    put("whatsapp", whatsapp)
                    put("city", city)
                    put("street", street)
                    put("brand_color", brandColor)
                    put("working_hours", workingHoursJson)
                    // An empty logo or cover URL and a negative isOpenNow mean "leave unchanged":
                    // those keys are omitted rather than sent blank or as -1.
                    if (logoUrl.isNotEmpty()) put("logo_url", logoUrl)
                    if (coverUrl.isNotEmpty()) put("cover_url", coverUrl)
                    if (isOpenNow >= 0) put("is_open_now", isOpenNow)
                }
                val resp = api.updateStoreSettings(storeId, "Bearer $token", body)
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(actionMessage = "✅ تم حفظ الإعدادات")
                    loadDashboard()
                    onDone()
                } else {
                    // The error body is cut to 200 characters, and a failure while reading it
                    // falls back to the generic message.
                    val err = try { resp.errorBody()?.string()?.take(200) ?: "خطأ غير معروف" } catch(_:Exception){"خطأ غير معروف"}
                    _state.value = _state.value.copy(errorMsg = "فشل الحفظ: $err")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(errorMsg = "تعذّر الحفظ: ${e.message?.take(100)}")
            }
        }
    }

    // ── حذف الشعار والغلاف ─────────────────────────────────
    fun deleteLogo() {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                val resp = api.deleteStoreLogo(storeId, "Bearer $token")
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(actionMessage = "تم حذف الشعار")
                    loadDashboard()
                } else {
                    _state.value = _state.value.copy(errorMsg = "فشل حذف الشعار")
                }
            } catch (e: Exception) { _state.value = _state.value.copy(errorMsg = "تعذّر الاتصال بالخادم") }
        }
    }

    fun deleteCover() {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                val resp = api.deleteStoreCover(storeId, "Bearer $token")
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(actionMessage = "تم حذف صورة الغلاف")
                    loadDashboard()
                } else {
                    _state.value = _state.value.copy(errorMsg = "فشل حذف صورة الغلاف")
                }
            } catch (e: Exception) { _state.value = _state.value.copy(errorMsg = "تعذّر الاتصال بالخادم") }
        }
    }

    fun addSection(name: String) {
        val storeId = _state.value.storeId
        viewModelScope.launch {
            // Unlike the other actions, the token is read inside the coroutine so a blank state
            // token can fall back to the stored one; with neither, "Bearer " goes out with an
            // empty token.
            val token = _state.value.token.ifBlank { prefs.getStoreToken().first() ?: "" }
            try {
                val resp = api.addStoreSection(storeId, "Bearer $token", mapOf("name" to name, "sort_order" to 0))
                if (resp.isSuccessful) {
                    val section = resp.body()?.let { m ->
                        StoreSection(
                            id = (m["id"] as? Double)?.toInt() ?: 0,
                            storeId = storeId,
                            name = m["name"] as? String ?: name,
                            sortOrder = 0,
                            isActive = 1
                        )
                    }
                    // With no response body the new section can't be built locally, so the whole
                    // dashboard is reloaded instead.
                    if (section != null) {
                        // أضف القسم مباشرة إلى القائمة بدلاً من إعادة التحميل
                        val updated = _state.value.sections + section
                        _state.value = _state.value.copy(sections = updated, actionMessage = "✅ تم إضافة القسم")
                    } else {
                        loadDashboard()
                    }
                } else {
                    _state.value = _state.value.copy(errorMsg = "فشل إضافة القسم")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(errorMsg = "تعذّر إضافة القسم")
            }
        }
    }
}
