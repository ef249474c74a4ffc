/*
 * Builds the profile screen's state from stored preferences and writes profile edits back. The
 * init block merges seven preference flows into one ProfileState for the life of the ViewModel,
 * sometimes fetching a store logo before each state is published. saveProfile saves the fields,
 * moves the city push topic when the city changes, and registers the push token again with the new
 * city and region. The other methods pass single writes straight to the preference store.
 */
package com.jalnora.jaramana.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val prefs: PreferencesManager,
    private val api: ApiService
) : ViewModel() {

    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state

    init {
        viewModelScope.launch {
            // With this many flows, combine hands the lambda an array in argument order. The as?
            // casts turn a wrong type into null, which then falls back to the defaults, for
            // example a missing city becomes "جرمانا".
            combine(
                prefs.storeToken, prefs.storeName, prefs.storeId,
                prefs.userName, prefs.userCity, prefs.userRegion, prefs.userStreet
            ) { values ->
                val token     = values[0] as? String
                val name      = values[1] as? String
                val stId      = values[2] as? Int
                val uName     = values[3] as? String ?: ""
                val uCity     = values[4] as? String ?: "جرمانا"
                val uRegion   = values[5] as? String ?: ""
                val uStreet   = values[6] as? String ?: ""

                // جلب logo_url من الـ API إذا كان هناك متجر مسجّل الدخول
                var logo: String? = null
                // The logo is fetched only for a stored store id with a non-empty token. Any
                // failure leaves storeLogoUrl null and the rest of the state is still emitted.
                if (stId != null && !token.isNullOrEmpty()) {
                    try {
                        // This request runs inside the combine transform, so every emission with a
                        // stored id and token repeats it, and the state update waits for it.
                        val resp = api.getStore(stId)
                        if (resp.isSuccessful) {
                            @Suppress("UNCHECKED_CAST")
                            val data = resp.body()?.get("data") as? Map<String, Any?>
                            logo = data?.get("logo_url") as? String
                        }
                    } catch (_: Exception) {}
                }

                ProfileState(
                    storeName     = name,
                    storeId       = stId,
                    isLoggedIn    = !token.isNullOrEmpty(),
                    userName      = uName,
                    userCity      = uCity,
                    userRegion    = uRegion,
                    userStreet    = uStreet,
                    storeLogoUrl  = logo
                )
            }.collect { _state.value = it }
        }
    }

    fun saveProfile(name: String, city: String, region: String, street: String, complete: Boolean = false) {
        viewModelScope.launch {
            // The old city must be read before saving, or the comparison would see the new value
            // and skip the topic change. The fallback matches the default used in init.
            val oldCity = prefs.userCity.first() ?: "جرمانا"
            prefs.saveUserProfile(name, city, region, street)
            if (complete) prefs.setProfileCompleted()

            // تحديث FCM topics إذا تغيرت المدينة
            if (oldCity != city) {
                // Topic errors are swallowed so that token registration below still runs.
                try {
                    com.google.firebase.messaging.FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic("city_${com.jalnora.jaramana.utils.sanitizeForTopic(oldCity)}")
                    com.google.firebase.messaging.FirebaseMessaging.getInstance()
                        .subscribeToTopic("city_${com.jalnora.jaramana.utils.sanitizeForTopic(city)}")
                } catch (_: Exception) {}
            }

            // إعادة تسجيل FCM token مع city/region الجديدة
            try {
                val fcmToken = prefs.fcmToken.first()
                // With no stored push token, nothing is sent.
                if (!fcmToken.isNullOrBlank()) {
                    api.registerFcmToken(mapOf(
                        "token" to fcmToken,
                        "city" to city,
                        "region" to region,
                        "platform" to "android"
                    ))
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * The photo URI is exposed as its own flow and is not part of ProfileState.
     */
    val userPhotoUri: Flow<String?> = prefs.userPhotoUri

    fun saveUserPhoto(uri: String) {
        viewModelScope.launch { prefs.saveUserPhotoUri(uri) }
    }

    fun markProfileCompleted() {
        viewModelScope.launch {
            prefs.setProfileCompleted()
        }
    }

    fun logout() {
        viewModelScope.launch { prefs.clearStoreSession() }
    }
}
