/*
 * Confirm callback that saves the edited name through the view model and then hides the edit view.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import com.jalnora.jaramana.data.model.StoreSection

internal class SaveSectionNameAction(
    private val viewModel: DashboardViewModel,
    private val section: StoreSection,
    private val editSectionName: MutableState<String>,
    private val showEditSection: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only names are skipped, so the old name stays, but the edit view
        // still closes.
        if (editSectionName.value.isNotBlank()) {
            viewModel.updateSection(
                section.id,
                editSectionName.value
            )
        }
        showEditSection.value = false
    }
}
