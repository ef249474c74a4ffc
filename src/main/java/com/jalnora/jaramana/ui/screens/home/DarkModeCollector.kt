/*
 * Writes each emitted dark-mode flag into the view model's state, turning a null emission into
 * false.
 */
package com.jalnora.jaramana.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

internal class DarkModeCollector(private val viewModel: HomeViewModel) : FlowCollector<Boolean?> {
    override suspend fun emit(isDark: Boolean?) {
        viewModel._state.value = viewModel._state.value.copy(isDarkMode = isDark ?: false)
    }
}
