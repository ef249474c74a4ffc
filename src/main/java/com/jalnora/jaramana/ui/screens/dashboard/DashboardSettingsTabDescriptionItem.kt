/*
 * Shows the store description as an editable text field, and each change writes straight into the
 * shared descInput state.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DashboardSettingsTabDescriptionItem(private val descInput: MutableState<String>) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        DashboardTextField("الوصف", descInput.value, { descInput.value = it }, "")
    }
}
