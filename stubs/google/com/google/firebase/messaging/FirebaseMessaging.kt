/*
 * Stand-in for Firebase Cloud Messaging's client (firebase-messaging), which needs a Firebase
 * project and Google's servers for a token and can't work on this host. Only the members the app
 * calls. It makes one token per install (process) and keeps it, and records the topics the app
 * subscribes to. Pushes themselves come from whoever runs the job, through
 * FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val installToken = "standin-" + UUID.randomUUID().toString().replace("-", "")
    private val subscribed = linkedSetOf<String>()

    val token: Task<String>
        get() = Tasks.forResult(installToken)

    /** The topics this install is subscribed to. */
    val topics: Set<String>
        get() = synchronized(subscribed) { subscribed.toSet() }

    fun subscribeToTopic(topic: String): Task<Void> {
        synchronized(subscribed) { subscribed.add(topic) }
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        synchronized(subscribed) { subscribed.remove(topic) }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
