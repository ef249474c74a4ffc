/*
 * Validates and sends a store registration request, and publishes its progress as state.
 * submitRequest rejects missing required fields, then in viewModelScope marks loading, reads the
 * first stored push token, builds a string map body and posts it through the API. Every outcome
 * replaces the whole state with a new StoreRequestState, so earlier loading, success or error
 * values never carry over.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class StoreRequestViewModel @Inject constructor(
    private val api: ApiService,
    private val prefs: PreferencesManager
) : ViewModel() {

    /**
     * Only this class writes the flow, and state exposes it read-only.
     */
    private val _state = MutableStateFlow(StoreRequestState())
    val state: StateFlow<StoreRequestState> = _state

    fun submitRequest(
        name: String, description: String, phone: String,
        whatsapp: String, city: String, region: String,
        street: String, username: String, password: String
    ) {
        // Description, phone, city, region and street may be blank. The check runs before
        // trimming, so a username of only spaces is rejected.
        if (name.isBlank() || whatsapp.isBlank() || username.isBlank() || password.isBlank()) {
            _state.value = StoreRequestState(error = "يرجى ملء الحقول الإلزامية *")
            return
        }
        viewModelScope.launch {
            _state.value = StoreRequestState(isLoading = true)
            try {
                // Suspends until preferences emit once, and a null token is sent as an empty
                // string.
                val token = prefs.fcmToken.first()
                // تأكد أن الباسوورد لا يحتوي مسافات في البداية أو النهاية
                val cleanPassword = password.trim()
                val cleanUsername = username.trim()

                // The whatsapp number gets the 963 prefix only when it is missing, so "912345"
                // becomes "963912345". The name fills both store_name and owner_name.
                val body = mapOf(
                    "store_name"  to name,
                    "owner_name"  to name,
                    "phone"       to phone,
                    "whatsapp"    to if (whatsapp.startsWith("963")) whatsapp else "963$whatsapp",
                    "city"        to city,
                    "region"      to region,
                    "street"      to street,
                    "username"    to cleanUsername,
                    "password"    to cleanPassword,
                    "plan"        to "basic",
                    "fcm_token"   to (token ?: ""),
                    "description" to description,
                )
                val r = api.submitStoreRequest(body)
                if (r.isSuccessful) {
                    _state.value = StoreRequestState(success = true)
                } else {
                    // Every non-success status gets this same message.
                    _state.value = StoreRequestState(
                        error = "اسم المستخدم مستخدم مسبقاً"
                    )
                }
            } catch (e: Exception) {
                // Also covers failures while reading the token, not only network errors.
                _state.value = StoreRequestState(
                    error = "تعذّر الاتصال — تحقق من اتصالك بالإنترنت"
                )
                Log.e("StoreRequest", "Error", e)
            }
        }
    }
}
