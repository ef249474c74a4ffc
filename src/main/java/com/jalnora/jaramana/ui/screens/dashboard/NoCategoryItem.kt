/*
 * Draws the chip that resets the category filter to none, as an item inside a lazy list. It reads
 * and writes the same nullable id state that SelectCategoryAction sets to a category's id, so both
 * share one selection, and null stands for no category chosen.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * brandColor tints the chip while it is selected; the state is held by reference, so a click here
 * changes what every other reader of it sees.
 */
internal class NoCategoryItem(
    private val brandColor: Color,
    private val selectedCategoryId: MutableState<Int?>,
) {
    // Chip that clears the category filter; highlighted while no category is selected.
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading the state during composition makes the chip recompose whenever the selected id
        // changes.
        val selected = selectedCategoryId.value == null
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(
                    if (selected) brandColor.copy(alpha = 0.30f) else MaterialTheme.colorScheme.surface)
                .border(
                    1.dp,
                    if (selected) brandColor else MaterialTheme.colorScheme.outline,
                    RoundedCornerShape(10.dp))
                .clickable { selectedCategoryId.value = null }
                .padding(horizontal = 10.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The label and its onSurface color stay the same in both states; only the background
            // and border show selection.
            Text(
                text = "بدون قسم",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 12.sp
            )
        }
    }
}
