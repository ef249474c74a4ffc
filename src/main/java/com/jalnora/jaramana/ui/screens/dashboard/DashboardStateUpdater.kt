package com.jalnora.jaramana.ui.screens.dashboard

import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector that stores the collected token, store id and name in the dashboard state and loads content. */
internal class DashboardStateUpdater(
    private val viewModel: DashboardViewModel,
) : FlowCollector<Triple<String?, Int?, String?>> {
    override suspend fun emit(value: Triple<String?, Int?, String?>) {
        val (token, id, name) = value
        // A missing or empty token, or a missing id, changes no state and loads nothing. A null
        // name is stored as an empty string.
        if (token.isNullOrEmpty() || id == null) return
        viewModel._state.value = viewModel._state.value.copy(
            storeId = id,
            storeName = name.orEmpty(),
            token = token,
        )
        viewModel.loadDashboard(id, token)
    }
}
