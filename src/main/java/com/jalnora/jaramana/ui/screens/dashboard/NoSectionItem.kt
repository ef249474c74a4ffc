/*
 * Draws a rounded, bordered, clickable entry in a lazy list that both shows and resets the shared
 * section selection held in selectedSectionId. Because selectedSectionId.value is read during
 * composition, the colours update whenever another entry sets or clears the id.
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

// "No section" entry; highlighted while no section is selected, clears the selection on click.
@Composable
internal fun LazyItemScope.NoSectionItem(
    brandColor: Color,
    selectedSectionId: MutableState<Int?>
) {
    Box(
        modifier =
            Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(
                    if (selectedSectionId.value == null) {
                        // A fill of 20% of the brand colour marks this entry as active while the
                        // id is null.
                        brandColor.copy(alpha = 0.2f)
                    } else {
                        // Once any section id is set, the fill falls back to the theme surface.
                        MaterialTheme.colorScheme.surface
                    }
                ).border(
                    1.dp,
                    if (selectedSectionId.value == null) {
                        // The border uses 50% alpha of the brand colour, stronger than the 20%
                        // fill.
                        brandColor.copy(alpha = 0.5f)
                    } else {
                        MaterialTheme.colorScheme.outline
                    },
                    RoundedCornerShape(10.dp)
                ).clickable { selectedSectionId.value = null }
                .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The label keeps the onSurface colour in both states, so only the fill and border change.
        Text(
            "بدون قسم داخلي",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp
        )
    }
}
