/*
 * A function object that, when invoked, sets the view model's section filter to this section's id.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import com.jalnora.jaramana.data.model.StoreSection

class SectionFilterAction(
    private val viewModel: DashboardViewModel,
    private val section: StoreSection
): () -> Unit {
    override fun invoke() {
        select()
    }
    private fun select(){
        viewModel.setSectionFilter(section.id)
    }
}
