/*
 * Runs the app's startup work in a fixed order: it checks Google Play services, gets an FCM token,
 * saves it, probes the network with ping, registers the token with the backend, and subscribes to
 * topics. After that it fetches the server's app settings and stores them. All persisted state
 * goes through PreferencesManager, which also supplies the saved token, city, region and owner
 * ids. When the token or network step fails, a unique WorkManager job for FcmRetryWorker is
 * enqueued. An early return skips everything after it, including the settings fetch.
 */
package com.jalnora.jaramana.utils

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.jalnora.jaramana.BuildConfig
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

/**
 * Looked up with the trimmed input, and a hit returns the mapped slug as is, skipping all
 * sanitizing.
 */
val CITY_MAP = mapOf(
    "جرمانا" to "jaramana"
)

/**
 * Turns free text into a topic-safe slug. For example, "  New York " lowercases, its whitespace
 * runs become "_new_york_", and trimming '_' gives "new_york". Text with no Latin letters or
 * digits is stripped to "" and becomes "unknown".
 */
fun sanitizeForTopic(text: String): String {
    return CITY_MAP[text.trim()] ?: text.lowercase()
        .replace(Regex("\\s+"), "_")
        .replace(Regex("[^a-z0-9_-]"), "")
        .replace(Regex("_+"), "_")
        .trim('_')
        .ifEmpty { "unknown" }
}

@Singleton
class AppStartupManager @Inject constructor(
    private val api: ApiService,
    private val prefs: PreferencesManager,
    @ApplicationContext private val context: Context
) {

    /**
     * Returns without fetching settings when Play services are missing, no token is available, or
     * the ping probe fails. An exception inside the FCM block is logged and settings still load.
     */
    suspend fun initialize() {

        // ── FCM ──────────────────────────────────────────────────────────
        val googleAvailable = try {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (e: Exception) { false }

        // Returning here also skips the app-settings section below.
        if (!googleAvailable) return  // بدون GPS لا يمكن FCM

        try {
            // جلب التوكن مباشرة من FirebaseMessaging
            val fcmToken = try {
                // Waits at most 30 seconds. On timeout the previously saved token is reused. Any
                // other failure schedules a retry and yields null, which the elvis turns into a
                // return from initialize.
                withTimeout(30_000L) { FirebaseMessaging.getInstance().token.await() }
            } catch (e: TimeoutCancellationException) {
                // عند انتهاء المهلة يُستخدم التوكن المحفوظ سابقاً
                val savedToken = prefs.fcmToken.first()
                if (savedToken.isNullOrEmpty()) {
                    scheduleFcmRetry()
                    null
                } else savedToken
            } catch (e: Exception) {
                scheduleFcmRetry()
                null
            } ?: run { return }

            // حفظ التوكن فوراً
            prefs.saveFcmToken(fcmToken)

            // Without a stored city the default city is used for registration and topics, and a
            // missing region becomes "", which later skips the region topic.
            val city   = prefs.userCity.first()   ?: "جرمانا"
            val region = prefs.userRegion.first() ?: ""

            // محاولة ping بدون إذن 10 مرات — إذا فشلت آخر محاولة تتم جدولة إعادة المحاولة
            var hasNet = false
            // All ten iterations always run, and hasNet is overwritten each time, so only the last
            // ping decides. The 1-second delay follows failed attempts only.
            repeat(10) {
                try {
                    val r = Runtime.getRuntime().exec("/system/bin/ping -c 1 ${BuildConfig.PING_HOST}")
                    hasNet = r.waitFor() == 0
                    r.destroy() // closes the process's streams
                } catch (_: Exception) {}
                if (!hasNet) delay(1000)
            }
            if (!hasNet) { scheduleFcmRetry(); return }

            // تسجيل التوكن
            runCatching {
                val storeId = prefs.storeId.first()
                val userId  = prefs.userId.first()
                val tokenData = buildMap<String, Any?> {
                    put("token", fcmToken)
                    put("city", city)
                    put("region", region)
                    put("platform", "android")
                    // A positive store id takes precedence over a positive user id. Null or
                    // non-positive ids for both register the token as anonymous with owner_id 0.
                    if (storeId != null && storeId > 0) {
                        put("owner_type", "store")
                        put("owner_id", storeId)
                    } else if (userId != null && userId > 0) {
                        put("owner_type", "user")
                        put("owner_id", userId)
                    } else {
                        put("owner_type", "anonymous")
                        put("owner_id", 0)
                    }
                }
                // Registration failure is only logged, and topic subscription still proceeds.
                api.registerFcmToken(tokenData)
            }.onFailure { e ->
                android.util.Log.e("FCMDebug", "Register FAILED: ${e.javaClass.name} ${e.message}")
            }

            // الاشتراك في topic الكل
            // الاشتراك في topic المدينة
            runCatching {
                // Uses the same city string that was registered. For example, a city of "Old Town"
                // subscribes to "city_old_town".
                val safeCity = sanitizeForTopic(city)
                FirebaseMessaging.getInstance().subscribeToTopic("all")
                FirebaseMessaging.getInstance().subscribeToTopic("city_$safeCity")
            }

            // الاشتراك في topic المنطقة إن وجدت
            if (region.isNotBlank()) {
                val safeRegion = sanitizeForTopic(region)
                runCatching {
                    FirebaseMessaging.getInstance().subscribeToTopic("region_$safeRegion")
                }
            }

            // تحديث إصدار الـ cache المحفوظ
            runCatching {
                // Writes only when the stored version differs, so repeat launches skip the save.
                val cacheVer = "v2"
                val saved = prefs.getCacheVersion()
                if (saved != cacheVer) prefs.saveCacheVersion(cacheVer)
            }


        } catch (e: Throwable) {
            // FCM فشل تماماً
            android.util.Log.e("FCMDebug", "=== STARTUP FAILED ===", e)
        }

        // ── إعدادات التطبيق (كل مرة) ─────────────────────────────────
        runCatching {
            // Any network or parsing exception here is swallowed by runCatching, leaving the
            // previously saved settings untouched.
            val settings = api.getAppSettings()
            if (settings.isSuccessful) {
                // Reads fields from a nested "data" map when the response has one, otherwise from
                // the top-level body.
                val body = settings.body()?.get("data") as? Map<*, *>
                    ?: settings.body()
                // Accepts "1", "1" padded with spaces, or "true" in any case. For example, " 1 "
                // and "TRUE" both enable maintenance, while "yes" does not.
                val maintenance = body?.get("maintenance_mode")?.toString() == "1"
                       || body?.get("maintenance_mode")?.toString()?.trim() == "1"
                       || body?.get("maintenance_mode")?.toString()?.lowercase() == "true"
                val forceUpdate = body?.get("force_update")?.toString() == "1"
                        || body?.get("force_update")?.toString()?.trim() == "1"
                        || body?.get("force_update")?.toString()?.lowercase() == "true"
                val minVersion  = body?.get("min_android_version")?.toString()?.trim() ?: ""
                val maintMsg    = body?.get("maintenance_message")?.toString() ?: ""
                val storeUrl    = body?.get("play_store_url")?.toString() ?: ""
                val latestAndroidVersion = body?.get("latest_android_version")?.toString()?.trim()?.toIntOrNull() ?: 0
                val currSymbol  = body?.get("currency_symbol")?.toString() ?: ""
                val currPos     = body?.get("currency_position")?.toString() ?: ""
                val currName    = body?.get("currency_name")?.toString() ?: ""

                // حفظ واتساب الإدارة
                body?.get("admin_whatsapp")?.toString()?.takeIf { it.isNotBlank() }
                    ?.let { prefs.saveAdminWhatsapp(it) }
                
                // حفظ واتساب التواصل
                body?.get("stores_support_whatsapp")?.toString()?.takeIf { it.isNotBlank() }
                    ?.let { prefs.saveStoresSupportWhatsapp(it) }

                // مقارنة إصدار التطبيق
                val currentVersionCode = try {
                    val pInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        context.packageManager.getPackageInfo(
                            context.packageName,
                            android.content.pm.PackageManager.PackageInfoFlags.of(0)
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        context.packageManager.getPackageInfo(context.packageName, 0)
                    }
                    // The long version code is narrowed to Int. If the lookup fails, the code
                    // becomes 0, which counts as outdated against any positive minimum.
                    androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(pInfo).toInt()
                } catch (e: Throwable) { 0 }

                val minVersionInt = minVersion.toIntOrNull() ?: 0
                // For example, a minimum of "42" with an installed code of 40 marks the app
                // outdated. A blank or non-numeric minimum gives 0 and never does.
                val isOutdatedByVersion = minVersionInt > 0 && currentVersionCode < minVersionInt

                // The stored force-update flag is true if either the server demands it or the
                // installed version is below the minimum.
                prefs.saveAppSettings(maintenance, forceUpdate || isOutdatedByVersion, minVersion, maintMsg, storeUrl, latestAndroidVersion, currSymbol, currPos, currName)
            }
        }
    }

    private fun scheduleFcmRetry() {
        val request = OneTimeWorkRequest.Builder(FcmRetryWorker::class.java)
            .setInitialDelay(10, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // REPLACE cancels any pending retry, so each new call restarts the 10-minute delay instead
        // of stacking jobs.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "fcm_retry",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }
}
