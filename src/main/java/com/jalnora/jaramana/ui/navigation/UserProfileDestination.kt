/*
 * Shows UserProfileScreen for its route. The screen's single callback pops the back stack, so it
 * returns to whichever entry opened it, such as the profile screen.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.profile.UserProfileScreen

internal class UserProfileDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {UserProfileScreen(
        onNavigateBack = { navController.popBackStack() }
    )
    }
}
