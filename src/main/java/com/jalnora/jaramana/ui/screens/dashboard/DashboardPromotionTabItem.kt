/*
 * Draws a caption over a row of three equal-width choice boxes that let the user pick what a
 * promotion targets by writing a key into a caller-owned MutableState. Each box compares its own
 * key with the current value to choose its colours, and tapping a box overwrites that value, which
 * recomposes all three. At most one box is highlighted at a time, and a value matching none of the
 * keys leaves all three plain.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Promotion target picker: store, a specific product or a specific offer.
@Composable
internal fun LazyItemScope.DashboardPromotionTabItem(
    brandColor: Color,
    selectedTarget: MutableState<String>
) {
    Column(
        modifier            = Modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Filling the width lets TextAlign.End push the caption to the end edge of the column
        // instead of sizing it to its own text.
        Text(
            text      = "ترويج لـ:",
            fontSize  = 13.sp,
            color     = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.End,
            modifier  = Modifier.fillMaxWidth()
        )
        Row(
            modifier              = Modifier,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment     = Alignment.Top
        ) {
            // The first item of each pair is the only value this picker writes into
            // selectedTarget, while the second is just the shown label; for example, tapping the
            // second box sets the value to "product".
            listOf("store" to "🏪 المتجر نفسه", "product" to "📦 منتج محدد", "offer" to "🔥 عرض محدد").forEach { (key, label) ->
                val isSelected = selectedTarget.value == key
                // weight(1f) splits the row width equally among the three boxes, and clip runs
                // before background and clickable so the fill and touch feedback stay inside the
                // rounded corners.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isSelected) brandColor.copy(0.2f) else MaterialTheme.colorScheme.surface)
                        .border(1.dp, if (isSelected) brandColor else MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
                        .clickable { selectedTarget.value = key }
                        .padding(12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // A selected label switches to brandColor and bold, matching the brandColor
                    // fill at 0.2 alpha set on the box.
                    Text(
                        text       = label,
                        fontSize   = 13.sp,
                        color      = if (isSelected) brandColor else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
