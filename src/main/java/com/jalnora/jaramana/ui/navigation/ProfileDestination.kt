/*
 * Maps the profile route to ProfileScreen and turns each of its callbacks into a call on the
 * shared NavHostController. The contact callback instead opens a WhatsApp link with an outside
 * intent. The stored admin WhatsApp number is collected as state, so a tap uses whatever value the
 * flow last emitted.
 */
package com.jalnora.jaramana.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.ui.screens.profile.ProfileScreen

internal class ProfileDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    val context = LocalContext.current
    // remember keeps one PreferencesManager across recompositions instead of building a new one
    // each time.
    val prefs = remember { PreferencesManager(context) }
    // This holds an empty string until the flow first emits, and the contact handler treats empty,
    // blank or null as no stored number.
    val adminWhatsapp = prefs.adminWhatsapp.collectAsState(initial = "").value
    // The contact lambda puts the number in the wa.me path and the URL-encoded greeting in the
    // text query, then opens the link with ACTION_VIEW.
    ProfileScreen(onStoreLoginClick = { navController.navigate(Screen.StoreLogin.route) }, onUserProfileClick = { navController.navigate(Screen.UserProfile.route) }, onBack = { navController.popBackStack() }, onAboutClick = { navController.navigate(Screen.About.route) }, onContactClick = {
        // Fall back to the built-in number when no admin number is stored
        val number = adminWhatsapp?.takeIf { it.isNotBlank() } ?: "15550100000"
        val encoded = Uri.encode("مرحباً، أتواصل معكم من تطبيق جرمانا مول")
        val wa = "https://wa.me/${number}?text=${encoded}"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(wa)))
    }, onRequestStore = { navController.navigate(Screen.StoreRequest.route) }, onDashboardClick = { navController.navigate(Screen.StoreDashboard.route) })
    }
}
