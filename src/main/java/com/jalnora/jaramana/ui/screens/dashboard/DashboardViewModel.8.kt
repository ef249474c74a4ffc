package com.jalnora.jaramana.ui.screens.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import java.io.IOException

class DashboardViewModel(
    private val api: ApiService,
    private val prefs: PreferencesManager,
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())

    /**
     * Upload one image on the IO dispatcher and report the outcome to `onComplete`
     * on the main thread. On an I/O failure the image is queued as a pending upload,
     * typed as logo, cover or product from its URI.
     */
    fun uploadSingleImage(uri: String, context: Context, onComplete: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val url = doUpload(uri, context)
                withContext(Dispatchers.Main) { onComplete(url) }
            } catch (e: IOException) {
                // Order matters: a URI containing both "logo" and "cover" is typed "logo", and any
                // URI with neither falls back to "product".
                val type = when {
                    uri.contains("logo", ignoreCase = true) -> "logo"
                    uri.contains("cover", ignoreCase = true) -> "cover"
                    else -> "product"
                }
                queuePendingUpload(uri, type)
                // An empty string means no URL was obtained.
                withContext(Dispatchers.Main) { onComplete("") }
            } catch (e: Exception) {
                // Non-I/O failures are not queued, so the image is dropped.
                withContext(Dispatchers.Main) { onComplete("") }
            }
        }
    }

    /**
     * Replace the store logo: removes the existing server logo via DELETE, then
     * uploads the new one. On an I/O failure the new logo is queued as a pending upload.
     */
    fun replaceLogo(uri: String, context: Context, onComplete: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A failure while deleting the old logo must not stop the new upload.
                try {
                    val s = _state.value
                    val storeIdVal = s.storeId
                    var tokenVal = s.token
                    // Falls back to the stored token, reading only its first emitted value.
                    if (tokenVal.isBlank()) tokenVal = prefs.getStoreToken().first() ?: ""
                    // Step 1: delete the old logo (authenticated — needs the store session).
                    if (tokenVal.isNotBlank()) {
                        // Delete failures are absorbed, so a stale server logo never blocks the
                        // upload.
                        runCatching { api.deleteStoreLogo(storeIdVal, "Bearer $tokenVal") }
                    }
                } catch (_: Exception) {
                }

                // Step 2: upload the new logo.
                val url = doUpload(uri, context)
                withContext(Dispatchers.Main) { onComplete(url) }
            } catch (e: IOException) {
                // Only a failed upload gets here, because the inner block absorbs delete and token
                // errors. The old logo may already be deleted when the new one is queued.
                queuePendingUpload(uri, "logo")
                withContext(Dispatchers.Main) { onComplete("") }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onComplete("") }
            }
        }
    }

}
