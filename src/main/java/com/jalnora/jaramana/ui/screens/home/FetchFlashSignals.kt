/*
 * Returns the api's flash signals result directly, without any transformation.
 */
package com.jalnora.jaramana.ui.screens.home

internal suspend fun HomeViewModel.fetchFlashSignals() =
        api.getFlashSignals()
