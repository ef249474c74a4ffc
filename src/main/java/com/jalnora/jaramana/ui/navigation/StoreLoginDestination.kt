/*
 * Maps the store login route to StoreLoginScreen, which sends a successful login to the dashboard,
 * back to a pop, and the request link to the store request route.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.dashboard.StoreLoginScreen

internal class StoreLoginDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {StoreLoginScreen(onNavigateToDashboard = {
        navController.navigate(Screen.StoreDashboard.route) {
            // Dropping the login entry, itself included, means that back from the dashboard skips
            // the login screen and returns to whatever came before it.
            popUpTo(Screen.StoreLogin.route) { inclusive = true }
        }
    }, onNavigateBack = { navController.popBackStack() }, onNavigateToRequest = { navController.navigate(Screen.StoreRequest.route) })
    }
}
