/*
 * Calls JaramanaFirebaseService directly under Robolectric. A new token must reach the server's
 * tokens table. A data message must post exactly one notification on the jaramana_main channel,
 * and tapping it must open MainActivity with a deep link built from the message's store and
 * product ids.
 */
package com.jalnora.jaramana.di

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.jalnora.jaramana.MainActivity
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.app
import com.jalnora.jaramana.clearPrefs
import com.jalnora.jaramana.utils.JaramanaFirebaseService
import com.jalnora.jaramana.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule val server = StandInServer()

    @Test
    fun aNewTokenIsRegisteredAndAPushPostsANotificationThatOpensItsLink() {
        clearPrefs()
        val service = Robolectric.setupService(JaramanaFirebaseService::class.java)
        service.onNewToken("token-from-the-host")
        // The test polls the server's rows instead of asserting at once, since the registration
        // can finish after onNewToken returns.
        waitUntil { server.api.rows("tokens").any { it["token"] == "token-from-the-host" } }

        service.onMessageReceived(RemoteMessage(
            mapOf("title" to "عرض جديد", "body" to "خصم", "screen" to "product", "id" to "3", "store_id" to "1")
        ))
        val manager = app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("jaramana_main", notification.channelId)
        val intent = shadowOf(notification.contentIntent).savedIntent
        // store_id 1 and id 3 become path segments in that order, store first and then product.
        assertEquals("jaramana://product/1/3", intent.dataString)
        assertEquals(MainActivity::class.java.name, intent.component?.className)
    }
}
