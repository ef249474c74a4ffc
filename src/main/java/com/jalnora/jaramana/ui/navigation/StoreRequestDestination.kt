/*
 * Maps the store request route to StoreRequestScreen. Its only outward action is back, which pops
 * the shared back stack and returns to the entry that opened it.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.dashboard.StoreRequestScreen

internal class StoreRequestDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {StoreRequestScreen(onNavigateBack = { navController.popBackStack() })
    }
}
