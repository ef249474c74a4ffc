/*
 * Click action that reports the chosen section's id, then scrolls the list to the item index
 * mapped for that id.
 */
package com.jalnora.jaramana.ui.screens.store

import androidx.compose.foundation.lazy.LazyListState
import com.jalnora.jaramana.data.model.StoreSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SectionSelectAction(
    private val onSectionSelect: (Int?) -> Unit,
    private val section: StoreSection,
    private val coroutineScope: CoroutineScope,
    private val sectionIndexMap: Map<Int, Int>,
    private val listState: LazyListState,
) : () -> Unit {
    override fun invoke() {
        onSectionSelect(section.id)
        coroutineScope.launch {
            // A section missing from the map is still selected, but the list does not scroll.
            val target = sectionIndexMap[section.id]
            if (target != null) listState.animateScrollToItem(target)
        }
    }
}
