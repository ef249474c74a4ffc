/*
 * Renders the cart screen with delivery settings taken from Home's view model and, on continue,
 * encodes the delivery WhatsApp value into the delivery route.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.cart.CartScreen
import com.jalnora.jaramana.ui.screens.home.HomeViewModel
import java.net.URLEncoder

internal class CartRoute(private val navController: NavHostController) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // getBackStackEntry throws if Home is not on the back stack.
            val homeEntry = remember(backStackEntry) { navController.getBackStackEntry(Screen.Home.route) }
            // Scoping to Home's entry reuses Home's view model instead of creating one for the
            // cart.
            val homeVm = hiltViewModel<HomeViewModel>(homeEntry)
            val homeState = homeVm.state.collectAsState().value
            val deliveryEnabled = homeState.deliveryEnabled
            val userCity = homeState.userCity
            val deliveryWhatsapp = homeState.deliveryWhatsapp
            // URL-encoding keeps a '+' in the number from being lost in the route path.
            CartScreen(
                deliveryEnabled = deliveryEnabled,
                onBackClick = { navController.popBackStack() },
                onContinueClick = {
                    val encodedWa = URLEncoder.encode(deliveryWhatsapp, "UTF-8")
                    navController.navigate(Screen.Delivery.createRoute(encodedWa))
                }
            )
    }
}
