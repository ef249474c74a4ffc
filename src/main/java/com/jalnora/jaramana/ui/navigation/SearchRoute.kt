package com.jalnora.jaramana.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalnora.jaramana.ui.screens.search.SearchScreen

internal class SearchDestination(private val navController: NavHostController) {
    @Composable
    fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // -1 applies only when there is no arguments bundle; Bundle.getInt yields 0 for a
            // missing key.
            val categoryId = backStackEntry.arguments?.getInt("categoryId") ?: -1
            val categoryName = backStackEntry.arguments?.getString("categoryName") ?: ""
            SearchScreen(
                filterCategoryId = categoryId,
                filterCategoryName = categoryName,
                onStoreClick = { storeId ->
                    navController.navigate(Screen.Store.createRoute(storeId)) {
                        // A second tap on the same store does not stack a duplicate copy on top.
                        launchSingleTop = true
                    }
                },
                onProductClick = { storeId, productId ->
                    navController.navigate(Screen.Product.createRoute(storeId, productId)) {
                        // Same guard for products, so repeated taps reuse the top entry.
                        launchSingleTop = true
                    }
                },
                onBackClick = { navController.popBackStack() }
            )
    }
}
