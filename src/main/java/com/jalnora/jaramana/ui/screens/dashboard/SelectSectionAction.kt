/*
 * Callback that marks this section as selected by storing its id in the shared selection state,
 * replacing any earlier choice.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import com.jalnora.jaramana.data.model.StoreSection

internal class SelectSectionAction(
    private val section: StoreSection,
    private val selectedSectionId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        selectedSectionId.value = section.id
    }
}
