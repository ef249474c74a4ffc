package com.jalnora.jaramana.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Null or blank cities fall back to the built-in default name.
 */
internal class CityStateCollector(private val viewModel: HomeViewModel) : FlowCollector<String?> {
    override suspend fun emit(city: String?) {
        // copy keeps every other state field as it is; only userCity changes.
        viewModel._state.value = viewModel._state.value.copy(
            userCity = city?.takeIf { it.isNotBlank() } ?: "جرمانا"
        )
    }
}
