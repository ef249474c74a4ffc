package com.jalnora.jaramana.ui.screens.dashboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class DashboardViewModel : ViewModel() {
    private val api: ApiService = ApiClient.getApiService()
    private val _state = MutableStateFlow(DashboardState())
    private var uploadJob: Job? = null

    fun toggleProductActive(productId: Int, currentIsActive: Int) {
        // Token and storeId are read at call time, before the coroutine starts.
        val token = _state.value.token
        val storeId = _state.value.storeId
        // Any value other than 1 counts as inactive and flips to 1.
        val newIsActive = if (currentIsActive == 1) 0 else 1
        viewModelScope.launch {
            try {
                val resp = api.updateProduct(storeId, productId, "Bearer $token", mapOf("is_active" to newIsActive))
                if (resp.isSuccessful) {
                    loadDashboard()
                    _state.value = _state.value.copy(
                        successMessage = if (newIsActive == 1) "✅ تم إظهار المنتج" else "🚫 تم إخفاء المنتج"
                    )
                }
            } catch (_: Exception) {}
        }
    }

    fun clearMessages() {
        _state.value = _state.value.copy(error = null, successMessage = null)
    }

    /** تبديل عرض المنتجات المخفية (is_active=0) */
    fun toggleShowHidden() {
        val newVal = if (_state.value.showHidden == 0) 1 else 0
        _state.value = _state.value.copy(showHidden = newVal)
        loadDashboard()
    }

    fun uploadProductImages(uris: List<String>, context: Context, onComplete: (List<String>) -> Unit) {
        // Only one upload batch runs at a time. A cancelled batch never reaches onComplete, so
        // only the latest caller receives URLs.
        uploadJob?.cancel()
        uploadJob = viewModelScope.launch(Dispatchers.IO) {
            val urls = mutableListOf<String>()
            val token = _state.value.token
            // At most the first five URIs are processed. A URI whose stream cannot be opened is
            // skipped without queuing.
            uris.take(5).forEach { uriStr: String ->
                try {
                    val uri = Uri.parse(uriStr)
                    val inputStream = context.contentResolver.openInputStream(uri) ?: return@forEach
                    val original = inputStream.readBytes()
                    inputStream.close()
                    
                    val bitmap = BitmapFactory.decodeByteArray(original, 0, original.size)
                    // Bytes that BitmapFactory cannot decode are uploaded unchanged.
                    val compressedBytes = if (bitmap != null) {
                        val maxSize = 1200
                        val scaled = if (bitmap.width > maxSize || bitmap.height > maxSize) {
                            // Scale so the longer side becomes 1200 while keeping the aspect
                            // ratio. For example, 3000x2000 gives ratio min(0.4, 0.6) = 0.4, which
                            // yields 1200x800.
                            val ratio = minOf(maxSize.toFloat() / bitmap.width, maxSize.toFloat() / bitmap.height)
                            Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
                        } else bitmap
                        val out = ByteArrayOutputStream()
                        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
                        val res = out.toByteArray()
                        // The scaled bitmap may be the same object as bitmap, so it is recycled
                        // only when it differs. This avoids recycling the same bitmap twice.
                        if (scaled != bitmap) scaled.recycle()
                        bitmap.recycle()
                        res
                    } else original

                    val reqBody = compressedBytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                    val part = MultipartBody.Part.createFormData("file", "product_${System.currentTimeMillis()}.jpg", reqBody)
                    val resp = api.uploadImage("Bearer $token", part)
                    if (resp.isSuccessful) {
                        val data = resp.body() as? Map<*, *>
                        val inner = data?.get("data") as? Map<*, *>
                        // Look for the URL in data.url first, then the top-level url, then
                        // imageUrl. Images with no URL are dropped, so urls can be shorter than
                        // uris and its positions may not line up.
                        val url = inner?.get("url") as? String 
                            ?: data?.get("url") as? String 
                            ?: data?.get("imageUrl") as? String
                        if (url != null) urls.add(url)
                    }
                } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                    // Rethrow cancellation so that a newer upload call can stop this loop.
                    // Otherwise the generic catch below would swallow it and uploading would carry
                    // on.
                    throw e 
                } catch (e: java.io.IOException) {
                    // 🔄 لا شبكة — احفظه للرفع لاحقاً (الصورة الأصلية من URI بدون ضغط)
                    queuePendingUpload(uriStr, "product")
                } catch (_: Exception) {
                    // فشل تقني — تجاوز هذه الصورة
                }
            }
            // Runs on the main thread even when no image succeeded, passing an empty list.
            withContext(Dispatchers.Main) { onComplete(urls) }
        }
    }

    fun setError(message: String) {
        _state.value = _state.value.copy(error = message)
    }

    fun addOffer(
        title: String,
        description: String,
        productId: Int?,
        priceBefore: Double?,
        priceAfter: Double,
        expiresAt: String?
    ) {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // Optional fields are left out of the body entirely rather than sent as null.
                val body = buildMap<String, Any> {
                    put("title", title)
                    put("price_after", priceAfter)
                    put("description", description)
                    productId?.let { put("product_id", it) }
                    priceBefore?.let { put("price_before", it) }
                    expiresAt?.let { put("expires_at", it) }
                }
                val resp = api.addOffer(storeId, "Bearer $token", body)
                if (resp.isSuccessful) {
                    loadDashboard()
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم")
            }
        }
    }

    fun deleteOffer(offerId: Int) {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                val resp = api.deleteOffer(storeId, offerId, "Bearer $token")
                if (resp.isSuccessful) {
                    loadDashboard()
                    _state.value = _state.value.copy(successMessage = "تم حذف العرض")
                } else {
                    _state.value = _state.value.copy(error = "فشل حذف العرض")
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم")
            }
        }
    }
}
