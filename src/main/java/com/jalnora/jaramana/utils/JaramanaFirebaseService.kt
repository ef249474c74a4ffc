/*
 * Handles Firebase Cloud Messaging callbacks. A new token is stored locally and then posted to the
 * server with the user's city, region and owner identity. An incoming message is turned into a
 * title, body, target screen and item id, then shown as a notification whose tap opens
 * MainActivity, through a deep link when the screen is known. The injected api and prefs are set
 * in onCreate, so both callbacks depend on it having run first.
 */
package com.jalnora.jaramana.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalnora.jaramana.R
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import dagger.hilt.EntryPoints
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint
class JaramanaFirebaseService : FirebaseMessagingService() {

    /**
     * These lateinit fields are only usable after onCreate injects them; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var api: ApiService
    @Inject lateinit var prefs: PreferencesManager

    override fun onCreate() {
        super.onCreate()
        // As Hilt's generated base class does: the fields come from the app's graph.
        EntryPoints.get(applicationContext, JaramanaFirebaseService_GeneratedInjector::class.java)
            .injectJaramanaFirebaseService(this)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Save token and register with server
        CoroutineScope(Dispatchers.IO).launch {
            // The token is saved before registering, so it stays stored even when the network call
            // fails.
            prefs.saveFcmToken(token)
            registerTokenWithServer(token)
        }
    }

    /**
     * Reads the current value of each preference flow with first(). Any exception from prefs or
     * the API is logged and swallowed, with no retry.
     */
    private suspend fun registerTokenWithServer(token: String) {
        try {
            // A null city falls back to a fixed default. A null region is sent as an empty string.
            val city = prefs.userCity.first() ?: "جرمانا"
            val region = prefs.userRegion.first()
            val storeId = prefs.storeId.first()
            val userId = prefs.userId.first()

            val body = mutableMapOf<String, Any>(
                "token" to token,
                "city" to city,
                "region" to (region ?: ""),
                "platform" to "android"
            )

            // Store beats user: storeId=5 and userId=12 give owner_type "store" with owner_id 5. A
            // storeId of null or 0 with userId=12 gives "user" with 12. Neither positive gives
            // "anonymous" with 0.
            if (storeId != null && storeId > 0) {
                body["owner_type"] = "store"
                body["owner_id"] = storeId
            } else if (userId != null && userId > 0) {
                body["owner_type"] = "user"
                body["owner_id"] = userId
            } else {
                body["owner_type"] = "anonymous"
                body["owner_id"] = 0
            }

            api.registerFcmToken(body)
        } catch (e: Exception) {
            android.util.Log.e("FCMDebug", "Token register failed: ${e.message}")
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // The notification payload wins over data keys. The body falls back to empty, and screen
        // "home" maps to no deep link below.
        val title = message.notification?.title
            ?: message.data["title"]
            ?: "جرمانا مول"
        val body = message.notification?.body
            ?: message.data["body"]
            ?: ""
        val screen = message.data["screen"] ?: "home"
        val itemId = message.data["id"] ?: "0"

        showNotification(title, body, screen, itemId, message.data)
    }

    private fun showNotification(
        title: String,
        body: String,
        screen: String,
        itemId: String,
        data: Map<String, String> = emptyMap()
    ) {
        val CHANNEL_ID = "jaramana_main"
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Create notification channel (Android 8+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "جرمانا مول Notifications",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableVibration(true)
                enableLights(true)
                lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
                setShowBadge(true)
            }
            // Creating a channel whose id already exists does not reset settings the user has
            // changed, so repeating this for every message is harmless.
            notificationManager.createNotificationChannel(channel)
        }

        // Build deep link URI based on screen
        val deepLinkUri: Uri? = when (screen) {
            "product" -> {
                // itemId may be "storeId/productId" or just the product id
                val parts = itemId.split("/")
                if (parts.size >= 2) {
                    Uri.parse("jaramana://product/${parts[0]}/${parts[1]}")
                } else if (parts.size == 1) {
                    // Try to extract store_id from data
                    val storeId = data["store_id"] ?: "0"
                    Uri.parse("jaramana://product/$storeId/${parts[0]}")
                } else null
            }
            "store" -> Uri.parse("jaramana://store/$itemId")
            "offers" -> Uri.parse("jaramana://offers")
            else -> null
        }

        // Build intent
        val intent = if (deepLinkUri != null) {
            Intent(Intent.ACTION_VIEW, deepLinkUri, this, com.jalnora.jaramana.MainActivity::class.java)
        } else {
            Intent(this, com.jalnora.jaramana.MainActivity::class.java)
        }
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP reuses an
        // existing MainActivity instance.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        // With request code 0, intents that are equal by action, data and component share one
        // PendingIntent, so different deep links stay distinct. FLAG_IMMUTABLE is required when
        // targeting Android 12 or later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Build notification
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(this, R.color.gold_notification))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .build()

        // The id comes from the low 32 bits of the current time, so it may be negative. Later
        // notifications normally get new ids and do not replace earlier ones.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
