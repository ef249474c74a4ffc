/*
 * Builds the app's Compose navigation graph, with Home as the start destination, mapping each
 * route string to the screen it shows. The Home and Offers destinations build their own click
 * callbacks, each turning a tapped id into a route string and calling navigate on the shared
 * controller. Every other destination hands the controller to a helper whose result is invoked
 * with that destination's scope and back stack entry. Arguments declared on a route are parsed and
 * typed by the navigation library before the screen is built.
 */
package com.jalnora.jaramana.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.jalnora.jaramana.ui.screens.home.HomeScreen
import com.jalnora.jaramana.ui.screens.offers.OffersScreen

@Composable
fun JaramanaNavGraph(navController: NavHostController) {
    NavHost(
        navController = navController,
        startDestination = Screen.Home.route
    ) {
        composable(Screen.Home.route) {
            // Each callback is keyed on navController, so the lambdas are created again only when
            // a different controller is passed in. launchSingleTop keeps a second copy of a
            // destination from being pushed when that destination is already on top.
            val onStoreClick = remember(navController) { { id: Int -> navController.navigate(Screen.Store.createRoute(id)) { launchSingleTop = true } } }
            val onProductClick = remember(navController)  { { storeId: Int, productId: Int -> navController.navigate(Screen.Product.createRoute(storeId, productId)) { launchSingleTop = true } } }
            // A null category id becomes -1, the same value the search route uses as its
            // categoryId default, so a missing category looks the same either way.
            val onCategoryClick = remember(navController) { { id: Int? -> navController.navigate(Screen.Search.createRoute(id ?: -1)) { launchSingleTop = true } } }
            // Offers, Profile and Cart navigate without launchSingleTop, so each call pushes a new
            // back stack entry.
            val onOffersClick = remember(navController) { { navController.navigate(Screen.Offers.route) } }
            val onProfileClick = remember(navController) { { navController.navigate(Screen.Profile.route) } }
            val onSearchClick = remember(navController) { { id: Int, name: String -> navController.navigate(Screen.Search.createRoute(id, name)) { launchSingleTop = true } } }
            val onCartClick = remember(navController) { { navController.navigate(Screen.Cart.route) } }

            HomeScreen(
                onStoreClick = onStoreClick,
                onProductClick = onProductClick,
                onCategoryClick = onCategoryClick,
                onOffersClick = onOffersClick,
                onProfileClick = onProfileClick,
                onSearchClick = onSearchClick,
                onCartClick = onCartClick
            )
        }

        // Both arguments are query parameters with defaults, so this route also matches a plain
        // "search" path, giving categoryId -1 and categoryName "". categoryName is nullable, so it
        // may also arrive as null.
        composable(
            route = "search?categoryId={categoryId}&categoryName={categoryName}",
            arguments = listOf(
                navArgument("categoryId") { type = NavType.IntType; defaultValue = -1 },
                navArgument("categoryName") { type = NavType.StringType; defaultValue = ""; nullable = true }
            )
        ) {
            SearchRoute(navController = navController).invoke(this, it)
        }

        // storeId has no default, so the route must supply it; the product route below needs both
        // storeId and productId in the same way.
        composable(
            Screen.Store.route,
            arguments = listOf(navArgument("storeId") { type = NavType.IntType })
        ) {
            StoreComposable(navController = navController)(this, it)
        }

        composable(
            Screen.Product.route,
            arguments = listOf(
                navArgument("storeId") { type = NavType.IntType },
                navArgument("productId") { type = NavType.IntType }
            )
        ) {
            ProductComposable(navController = navController)(this, it)
        }

        composable(Screen.Offers.route) {
            val onProductClick = remember(navController) { { storeId: Int, productId: Int -> navController.navigate(Screen.Product.createRoute(storeId, productId)) { launchSingleTop = true } } }
            // popBackStack returns a Boolean, and the trailing Unit makes the lambda return Unit
            // instead.
            val onBack = remember(navController)         { { navController.popBackStack(); Unit } }
            OffersScreen(onProductClick = onProductClick, onBack = onBack)
        }

        composable(Screen.Profile.route) {
            ProfileDestination(navController = navController)(this, it)
        }

        composable(Screen.UserProfile.route) {
            UserProfileDestination(navController = navController)(this, it)
        }

        composable(Screen.StoreLogin.route) {
            StoreLoginDestination(navController = navController)(this, it)
        }

        composable(Screen.StoreRequest.route) {
            StoreRequestDestination(navController = navController)(this, it)
        }

        composable(Screen.StoreDashboard.route) {
            StoreDashboardDestination(navController = navController)(this, it)
        }

        composable(Screen.About.route) {
            AboutRoute(navController = navController).invoke(this, it)
        }

        composable(Screen.Cart.route) {
            CartRoute(navController = navController).invoke(this, it)
        }

        // The whatsapp argument is a required string with no default.
        composable(
            Screen.Delivery.route,
            arguments = listOf(navArgument("whatsapp") { type = NavType.StringType })
        ) {
            DeliveryRoute(navController = navController).invoke(this, it)
        }
    }
}
