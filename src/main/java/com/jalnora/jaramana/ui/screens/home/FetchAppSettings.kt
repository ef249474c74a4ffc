/*
 * Requests app settings through the view model's api and returns the Retrofit response unchanged.
 */
package com.jalnora.jaramana.ui.screens.home

import retrofit2.Response

internal suspend fun HomeViewModel.fetchAppSettings(): Response<Map<String, Any>> {
    return api.getAppSettings()
}
