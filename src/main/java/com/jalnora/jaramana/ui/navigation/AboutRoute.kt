/*
 * Renders the about screen and wires its back action to pop the navigation back stack by one
 * entry.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.profile.AboutScreen

internal class AboutRoute(private val navController: NavHostController) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            AboutScreen(onBack = { navController.popBackStack() })
    }
}
