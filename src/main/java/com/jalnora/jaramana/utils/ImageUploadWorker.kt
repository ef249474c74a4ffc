package com.jalnora.jaramana.utils

import android.content.Context
import android.net.Uri
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PendingUploadDao
import com.jalnora.jaramana.data.local.PreferencesManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the images whose upload failed (queued by the dashboard as PendingImageUpload rows) with
 * the store's token, attaches each URL where its type says (a logo or cover to the store, a
 * product image to the product whose id is the row's metadata), and deletes the row. A row that
 * fails stays, and WorkManager retries.
 */
@HiltWorker
class ImageUploadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val api: ApiService,
    private val pendingDao: PendingUploadDao,
    private val prefs: PreferencesManager
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        val auth = "Bearer ${prefs.storeToken.first() ?: ""}"
        var failed = false
        for (row in pendingDao.getAll()) {
            try {
                val bytes = applicationContext.contentResolver.openInputStream(Uri.parse(row.localUri))
                    ?.use { it.readBytes() } ?: continue
                val part = MultipartBody.Part.createFormData(
                    "file", "${row.uploadType}_${row.id}.jpg", bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                )
                val upload = api.uploadImage(auth, part)
                val url = (upload.body()?.get("data") as? Map<*, *>)?.get("url") as? String
                if (!upload.isSuccessful || url == null) { failed = true; continue }
                val productId = row.metadata?.toIntOrNull()
                val attached = when (row.uploadType) {
                    "logo" -> api.updateStore(row.storeId, auth, mapOf("logo_url" to url)).isSuccessful
                    "cover" -> api.updateStore(row.storeId, auth, mapOf("cover_url" to url)).isSuccessful
                    else -> productId == null ||
                        api.updateProduct(row.storeId, productId, auth, mapOf("image_url" to url)).isSuccessful
                }
                if (attached) pendingDao.delete(row) else failed = true
            } catch (e: Exception) {
                failed = true
            }
        }
        return if (failed) ListenableWorker.Result.retry() else ListenableWorker.Result.success()
    }
}
