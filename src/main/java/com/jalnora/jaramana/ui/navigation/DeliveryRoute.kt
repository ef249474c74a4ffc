package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.cart.DeliveryScreen
import com.jalnora.jaramana.ui.screens.home.HomeViewModel

internal class DeliveryRoute(private val navController: NavHostController) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // A missing argument becomes an empty string rather than null. Navigation has already
            // decoded the path argument, so a '+' in the number stays a '+'.
            val whatsapp = backStackEntry.arguments?.getString("whatsapp") ?: ""
            // Home may be absent from the stack, e.g. after a pop. The thrown exception becomes
            // null instead of a crash.
            val homeEntry = remember(backStackEntry) { try { navController.getBackStackEntry(Screen.Home.route) } catch (e: Exception) { null } }
            // Without Home's state, delivery defaults to enabled.
            val deliveryEnabled = if (homeEntry != null) {
                val homeVm = hiltViewModel<HomeViewModel>(homeEntry)
                val homeState by homeVm.state.collectAsState()
                homeState.deliveryEnabled
            } else true
            DeliveryScreen(
                deliveryEnabled = deliveryEnabled,
                deliveryWhatsapp = whatsapp,
                onBack = { navController.popBackStack() },
                onOrderSent = {
                    navController.navigate(Screen.Home.route) {
                        // Pop everything back to Home and clear the cart stack
                        popUpTo(Screen.Home.route) { inclusive = true }
                    }
                }
            )
    }
}
