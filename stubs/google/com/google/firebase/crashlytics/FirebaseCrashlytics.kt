/*
 * Stand-in for Firebase Crashlytics, a crash-report service that isn't served here. Only the members
 * the app calls: the custom keys are kept, and nothing is sent anywhere.
 */
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    private val customKeys = mutableMapOf<String, Any>()

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun setCustomKey(key: String, value: Int) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
