package com.jalnora.jaramana.ui.screens.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class DashboardViewModel(
    internal val api: ApiService,
    private val prefs: PreferencesManager,
    internal val _state: MutableStateFlow<DashboardState>,
) : ViewModel() {

    // ── Cover Management ────────────────────────────────────────────────────

    /**
     * تغيير صورة الغلاف:
     * 1. يحاول حذف الصورة الحالية من السيرفر (لا يوقف التدفق عند الفشل)
     * 2. يرفع الصورة الجديدة ويحصل على URL
     * 3. إذا فشل الحذف لا يفشل التغيير
     * 4. عند خطأ الشبكة تُضاف الصورة إلى قائمة الرفع المعلّق
     */
    fun replaceCover(
        uri: String,
        context: Context,
        onComplete: (String?) -> Unit
    ) {
        // Runs on the IO dispatcher because both the delete and the upload are network calls.
        // Every callback is switched back to Main.
        viewModelScope.launch(Dispatchers.IO) {
            // Step 1: delete current cover (best-effort, don't fail if it errors)
            try {
                val currentStoreId = _state.value.storeId
                // The token in state takes priority. The stored token is used only when the state
                // token is blank. If both are missing, the token is empty and the delete is
                // skipped.
                val token = _state.value.token.ifBlank {
                    prefs.storeToken.first() ?: ""
                }
                if (token.isNotBlank()) {
                    // runCatching swallows delete failures so the upload still runs. The outer
                    // catch covers errors from reading prefs.
                    runCatching {
                        api.deleteStoreCover(currentStoreId, "Bearer $token")
                    }
                }
                // Regardless of success/failure of deletion, proceed to upload
            } catch (_: Exception) {
                // Deletion failed silently — new cover will still be uploaded
            }

            // Step 2: upload new cover via shared doUpload helper
            try {
                val url = doUpload(uri, context)
                withContext(Dispatchers.Main) { onComplete(url) }
            } catch (_: IOException) {
                queuePendingUpload(uri, "cover")
                withContext(Dispatchers.Main) { onComplete(null) }
            } catch (_: Exception) {
                withContext(Dispatchers.Main) { onComplete(null) }
            }
        }
    }

    //  تغيير العملة

    fun updateCurrency(currencySymbol: String) {
        viewModelScope.launch {
            try {
                // If the token or store id is missing, it exits without setting any message.
                val token   = prefs.storeToken.first() ?: return@launch
                val storeId = prefs.storeId.first()    ?: return@launch
                val resp = api.updateStore(storeId, "Bearer $token", mapOf("currency_symbol" to currencySymbol))
                if (resp.isSuccessful) {
                    // Reload dashboard to get updated currency immediately
                    loadDashboard()
                    _state.value = _state.value.copy(successMessage = "تم تغيير العملة إلى $currencySymbol")
                } else {
                    _state.value = _state.value.copy(errorMessage = "تعذّر تغيير العملة")
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(errorMessage = "تعذّر تغيير العملة")
            }
        }
    }

}
