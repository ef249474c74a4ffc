/*
 * Stand-in for Google Play services' availability check (play-services-base), which needs the Play
 * services app with Google's signature on a device and can't work on this host. Only the members
 * the app calls. It answers from the device: SUCCESS where the com.google.android.gms package is
 * installed (as on a phone), SERVICE_MISSING where it isn't.
 */
package com.google.android.gms.common

import android.content.Context
import android.content.pm.PackageManager

class GoogleApiAvailability private constructor() {

    fun isGooglePlayServicesAvailable(context: Context): Int = try {
        context.packageManager.getPackageInfo(GMS_PACKAGE, 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }

    companion object {
        private const val GMS_PACKAGE = "com.google.android.gms"
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
