/*
 * Returns the api's offers result unchanged, with no mapping or caching.
 */
package com.jalnora.jaramana.ui.screens.home

internal suspend fun HomeViewModel.fetchOffers() =
        api.getOffers()
