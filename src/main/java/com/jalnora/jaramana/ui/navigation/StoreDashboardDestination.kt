/*
 * Maps the store dashboard route to StoreDashboardScreen, which can pop back or jump home.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.dashboard.StoreDashboardScreen

internal class StoreDashboardDestination(private val navController: NavHostController) {
    /**
     * popUpTo(0) with inclusive set clears every back stack entry before Home is pushed, so Home
     * becomes the only entry.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {StoreDashboardScreen(onNavigateBack = { navController.popBackStack() }, onNavigateHome = {
        navController.navigate(Screen.Home.route) { popUpTo(0) { inclusive = true } }
    })
    }
}
