/*
 * Turns a product back-stack entry into a ProductScreen by reading the storeId and productId
 * arguments and building remembered navigation callbacks. The store callback opens the store
 * route, the cart callback opens the cart, and the back callback pops the stack.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.product.ProductScreen

class ProductComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no argument bundle nothing is drawn; Bundle.getInt gives 0 for a missing key.
        val arguments = backStackEntry.arguments ?: return
        val storeId = arguments.getInt("storeId")
        val productId = arguments.getInt("productId")
        
        // The trailing Unit makes the lambda return Unit instead of popBackStack's Boolean.
        val onBackClick = remember(navController) { { navController.popBackStack(); Unit } }
        // Keyed on storeId so a changed id rebuilds the callback; launchSingleTop stops a second
        // copy being stacked while the store route is on top.
        val onStoreClick = remember(navController, storeId) { 
            { navController.navigate(Screen.Store.createRoute(storeId)) { launchSingleTop = true } } 
        }
        val onCartClick = remember(navController) { { navController.navigate(Screen.Cart.route) } }

        ProductScreen(
            storeId = storeId,
            productId = productId,
            onBackClick = onBackClick,
            onStoreClick = onStoreClick,
            onCartClick = onCartClick
        )
    }
}
