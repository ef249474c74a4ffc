/*
 * Turns a store back-stack entry into a StoreScreen by reading storeId and building remembered
 * callbacks. A product click opens that product's route within the same store, the cart callback
 * opens the cart, and the back callback pops the stack.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.store.StoreScreen

class StoreComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If the entry has no argument bundle, nothing is shown; a missing storeId reads as 0.
        val arguments = backStackEntry.arguments ?: return
        val storeId = arguments.getInt("storeId")
        
        // Keyed on storeId so the callback uses the current store, e.g. store 3 and product 7
        // navigate to "product/3/7".
        val onProductClick = remember(navController, storeId) {
            { productId: Int -> 
                navController.navigate(Screen.Product.createRoute(storeId, productId)) { launchSingleTop = true } 
            }
        }
        // Unit is returned so the lambda's type is () -> Unit rather than () -> Boolean.
        val onBackClick = remember(navController) { { navController.popBackStack(); Unit } }
        val onCartClick = remember(navController) { { navController.navigate(Screen.Cart.route) } }

        StoreScreen(
            storeId = storeId,
            onProductClick = onProductClick,
            onBackClick = onBackClick,
            onCartClick = onCartClick
        )
    }
}
