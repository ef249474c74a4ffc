/*
 * Draws the chip that clears the section filter. It is highlighted whenever state.filterSectionId
 * is null, and tapping it calls viewModel.setSectionFilter(null). AllSectionChip holds the view
 * model, state and brand color, so a lazy list item can call Content() with no arguments;
 * Content() passes them to the private composable.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class AllSectionChip(
    private val viewModel: DashboardViewModel,
    private val state: DashboardState,
    private val brandColor: Color
) {
    @Composable
    fun LazyItemScope.Content() {
        AllSectionChipContent(viewModel = viewModel, state = state, brandColor = brandColor)
    }
}

@Composable
private fun AllSectionChipContent(
    viewModel: DashboardViewModel,
    state: DashboardState,
    brandColor: Color
) {
    // Background, border and text color all test filterSectionId == null, so the chip looks
    // selected exactly when no section filter is set. Tapping while already selected sets null
    // again and changes nothing.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(
                if (state.filterSectionId == null) brandColor.copy(alpha = 0.3f)
                else MaterialTheme.colorScheme.surface
            )
            .border(
                1.dp,
                if (state.filterSectionId == null) brandColor else MaterialTheme.colorScheme.outline,
                RoundedCornerShape(10.dp)
            )
            .clickable { viewModel.setSectionFilter(null) }
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        // The Arabic label uses onSurface when selected and the dimmer onSurfaceVariant otherwise.
        Text(
            text = "الكل",
            color = if (state.filterSectionId == null) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp
        )
    }
}
