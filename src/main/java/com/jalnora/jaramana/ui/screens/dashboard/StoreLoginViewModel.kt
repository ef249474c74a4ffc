/*
 * Runs store login: login checks the input, calls the login endpoint and publishes loading, error
 * or success as a LoginState through state. When the response has both a token and a store id, it
 * saves a store session in preferences. It then registers any stored FCM token under the store
 * owner in a separate IO coroutine. Each outcome replaces the whole state, so earlier flags are
 * dropped, while clearError blanks only the error message.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class StoreLoginViewModel @Inject constructor(
    private val api: ApiService,
    private val prefs: PreferencesManager
) : ViewModel() {

    private val _state = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = _state

    fun login(username: String, password: String) {
        // Blank fields fail at once, with no coroutine and no network call. The check uses the raw
        // input, but the request sends trimmed values.
        if (username.isBlank() || password.isBlank()) {
            _state.value = LoginState(error = "يرجى ملء جميع الحقول")
            return
        }
        viewModelScope.launch {
            _state.value = LoginState(isLoading = true)
            try {
                val response = api.loginStore(
                    mapOf("username" to username.trim(), "password" to password.trim())
                )

                if (response.isSuccessful) {
                    val body = response.body()
                    val data = body?.get("data") as? Map<*, *>
                    val token = data?.get("token") as? String
                    // store_id is read as a Double and cut to an Int, so 12.0 gives 12. Any other
                    // type leaves storeId null, which leads to the response-data error.
                    val storeIdDouble = data?.get("store_id") as? Double
                    val storeId = storeIdDouble?.toInt()
                    val storeName = data?.get("store_name") as? String

                    if (token != null && storeId != null) {
                        // Without store_name, the username as typed, untrimmed, is saved as the
                        // name.
                        prefs.saveStoreSession(token, storeId, storeName ?: username)
                        // Success is published before the FCM registration runs, so the screen
                        // does not wait for it.
                        _state.value = LoginState(success = true)

                        // إعادة تسجيل FCM Token بهوية المتجر بعد تسجيل الدخول
                        viewModelScope.launch(Dispatchers.IO) {
                            // Failures here are swallowed and never change the login result. A
                            // missing city or region is sent as an empty string, and registration
                            // is skipped when no FCM token is stored.
                            try {
                                val fcmToken = prefs.fcmToken.first()
                                val city   = prefs.userCity.first() ?: ""
                                val region = prefs.userRegion.first() ?: ""
                                if (!fcmToken.isNullOrEmpty()) {
                                    api.registerFcmToken(mapOf(
                                        "token"      to fcmToken,
                                        "owner_type" to "store",
                                        "owner_id"   to storeId,
                                        "city"       to city,
                                        "region"     to region,
                                        "platform"   to "android"
                                    ))
                                }
                            } catch (_: Exception) {}
                        }
                    } else {
                        _state.value = LoginState(error = "بيانات الاستجابة غير صحيحة")
                    }
                } else {
                    _state.value = LoginState(error = "اسم المستخدم أو كلمة المرور غير صحيحة")
                }
            } catch (e: Exception) {
                _state.value = LoginState(error = "تعذّر الاتصال بالخادم")
            }
        }
    }

    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }
}
