/*
 * Stand-in for firebase-messaging's pushed message (see FirebaseMessaging.kt): its data payload and
 * its optional notification payload.
 */
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String>,
    val notification: Notification? = null
) {
    class Notification(val title: String?, val body: String?)
}
