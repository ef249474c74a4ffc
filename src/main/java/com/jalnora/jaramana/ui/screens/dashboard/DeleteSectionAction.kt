/*
 * Callback that deletes a section through the view model and keeps the shared selection from
 * pointing at it.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import com.jalnora.jaramana.data.model.StoreSection

internal class DeleteSectionAction(
    private val viewModel: DashboardViewModel,
    private val section: StoreSection,
    private val selectedSectionId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteSection(section.id)
        // Selection of any other section is left untouched.
        if (selectedSectionId.value == section.id) {
            selectedSectionId.value = null
        }
    }
}
