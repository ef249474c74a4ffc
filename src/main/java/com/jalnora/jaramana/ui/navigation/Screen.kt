/*
 * Lists the navigation destinations as route patterns whose brace placeholders the graph fills
 * from arguments. The createRoute helpers build concrete paths that match those patterns, e.g.
 * Product.createRoute(3, 7) gives "product/3/7".
 */
package com.jalnora.jaramana.ui.navigation

import android.net.Uri

/**
 * For destinations without placeholders, route is both the registered pattern and the path
 * navigated to, as Cart.route is used.
 */
sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Store : Screen("store/{storeId}") {
        fun createRoute(storeId: Int) = "store/$storeId"
    }
    object Product : Screen("product/{storeId}/{productId}") {
        fun createRoute(storeId: Int, productId: Int) = "product/$storeId/$productId"
    }
    object Cart : Screen("cart")
    object Profile : Screen("profile")
    object StoreLogin : Screen("store_login")
    object StoreDashboard : Screen("dashboard")
    object StoreRequest : Screen("store_request")
    object UserProfile : Screen("user_profile")
    object Offers : Screen("offers")
    /**
     * With the defaults, createRoute() yields "search?categoryId=-1&categoryName=".
     */
    object Search : Screen("search?categoryId={categoryId}&categoryName={categoryName}") {
        /**
         * The name is URL-encoded so spaces, & or = cannot split the query, e.g. "Fruit & Veg"
         * becomes "Fruit%20%26%20Veg".
         */
        fun createRoute(categoryId: Int = -1, categoryName: String = "") = "search?categoryId=$categoryId&categoryName=${Uri.encode(categoryName)}"
    }
    object Delivery : Screen("delivery/{whatsapp}") {
        fun createRoute(whatsapp: String) = "delivery/$whatsapp"
    }
    object About : Screen("about")
}
