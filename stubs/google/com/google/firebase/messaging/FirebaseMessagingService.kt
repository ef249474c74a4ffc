/*
 * Stand-in for firebase-messaging's service base class (see FirebaseMessaging.kt). The host calls
 * onNewToken and onMessageReceived; here whoever runs the job does.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
