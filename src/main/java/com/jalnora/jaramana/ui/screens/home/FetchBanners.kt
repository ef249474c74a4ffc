/*
 * Returns the api's banners result as is, with no local caching.
 */
package com.jalnora.jaramana.ui.screens.home

internal suspend fun HomeViewModel.fetchBanners() =
        api.getBanners()
