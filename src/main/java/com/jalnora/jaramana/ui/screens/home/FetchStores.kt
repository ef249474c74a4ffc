/*
 * Requests stores page 1 with limit 50 through the view model's api.
 */
package com.jalnora.jaramana.ui.screens.home

import retrofit2.Response

internal suspend fun HomeViewModel.fetchStores(): Response<Map<String, Any>> {
    return api.getStores(page = 1, limit = 50)
}
