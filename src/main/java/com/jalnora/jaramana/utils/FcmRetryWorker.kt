package com.jalnora.jaramana.utils

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await

/**
 * Scheduled by AppStartupManager when startup could not get or register the push token: fetches
 * the token again, saves it and registers it with the server, as startup does. Any failure asks
 * WorkManager to retry.
 */
@HiltWorker
class FcmRetryWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val api: ApiService,
    private val prefs: PreferencesManager
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        return try {
            val token = FirebaseMessaging.getInstance().token.await()
            prefs.saveFcmToken(token)
            val storeId = prefs.storeId.first()
            val response = api.registerFcmToken(mapOf(
                "token" to token,
                "city" to (prefs.userCity.first() ?: "جرمانا"),
                "region" to (prefs.userRegion.first() ?: ""),
                "platform" to "android",
                "owner_type" to if (storeId > 0) "store" else "anonymous",
                "owner_id" to if (storeId > 0) storeId else 0
            ))
            if (response.isSuccessful) ListenableWorker.Result.success() else ListenableWorker.Result.retry()
        } catch (e: Exception) {
            ListenableWorker.Result.retry()
        }
    }
}
