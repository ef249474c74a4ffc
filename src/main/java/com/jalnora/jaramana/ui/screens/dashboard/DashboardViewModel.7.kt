package com.jalnora.jaramana.ui.screens.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class DashboardViewModel(
    private val api: ApiService,
    private val prefs: PreferencesManager
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())

    fun updateSection(sectionId: Int, newName: String) {
        // The store id is read when the call is made, not when the coroutine runs.
        val sid = _state.value.storeId
        viewModelScope.launch {
            // A blank in-memory token falls back to the stored one; if none is stored, the header
            // is sent as "Bearer " with nothing after it.
            val token = _state.value.token.ifBlank { prefs.getStoreToken().first() ?: "" }
            try {
                val r = api.updateStoreSection(sid, sectionId, "Bearer $token", mapOf("name" to newName))
                if (r.isSuccessful) {
                    _state.value = _state.value.copy(sections = _state.value.sections.map {
                        if (it.id == sectionId) it.copy(name = newName) else it
                    }, message = "✅ تم تعديل القسم")
                } else {
                    _state.value = _state.value.copy(error = "فشل تعديل القسم")
                }
            } catch (_: Exception) { _state.value = _state.value.copy(error = "تعذّر تعديل القسم") }
        }
    }

    fun deleteSection(sectionId: Int) {
        val sid = _state.value.storeId
        viewModelScope.launch {
            val token = _state.value.token.ifBlank { prefs.getStoreToken().first() ?: "" }
            try {
                val r = api.deleteStoreSection(sid, sectionId, "Bearer $token")
                if (r.isSuccessful) {
                    _state.value = _state.value.copy(
                        sections = _state.value.sections.filter { it.id != sectionId },
                        message = "✅ تم حذف القسم"
                    )
                } else {
                    val err = r.errorBody()?.string()
                    // A failed delete whose error body mentions "products" gets a specific
                    // message; any other failure gets the generic one.
                    val msg = if (err?.contains("products") == true) "⚠️ لا يمكن حذف قسم يحتوي منتجات" else "فشل حذف القسم"
                    _state.value = _state.value.copy(error = msg)
                }
            } catch (_: Exception) { _state.value = _state.value.copy(error = "تعذّر حذف القسم") }
        }
    }

    // ═══════ IMAGE UPLOAD ═══════
    @Throws(IOException::class)
    private suspend fun doUpload(imageUri: String, context: Context): String? {
        val inputStream = context.contentResolver.openInputStream(android.net.Uri.parse(imageUri)) ?: return null
        val rawBytes = inputStream.readBytes(); inputStream.close()

        // Resize + compress
        val bitmap = android.graphics.BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size)
        // If the bytes don't decode as a bitmap, they are uploaded unchanged, still labelled
        // image/jpeg.
        val resized = if (bitmap != null) {
            val maxDim = 1200
            val scaled = if (bitmap.width > maxDim || bitmap.height > maxDim) {
                // Scaling by the smaller ratio keeps the aspect and fits both sides within maxDim,
                // e.g. 2400x1600 gives min(0.5, 0.75) = 0.5, so 1200x800.
                val ratio = minOf(maxDim.toFloat() / bitmap.width, maxDim.toFloat() / bitmap.height)
                android.graphics.Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
            } else bitmap
            val baos = java.io.ByteArrayOutputStream()
            scaled.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, baos)
            // The scaled copy is recycled only when it is a separate bitmap; the decoded original
            // is always recycled after compressing.
            if (scaled != bitmap) scaled.recycle(); bitmap.recycle()
            baos.toByteArray()
        } else rawBytes

        val rb = resized.toRequestBody("image/jpeg".toMediaTypeOrNull())
        val filePart = okhttp3.MultipartBody.Part.createFormData("file", "image_${System.currentTimeMillis()}.jpg", rb)
        val s2Token = "Bearer ${_state.value.token}"
        val r = api.uploadImage(s2Token, filePart)
        // The URL is taken from data.url, then url, then imageUrl; a failed response or no match
        // gives null.
        return if (r.isSuccessful) {
            @Suppress("UNCHECKED_CAST")
            val body = r.body() as? Map<String, Any?>
            (body?.get("data") as? Map<*, *>)?.get("url") as? String
                ?: body?.get("url") as? String
                ?: body?.get("imageUrl") as? String
        } else null
    }
}
