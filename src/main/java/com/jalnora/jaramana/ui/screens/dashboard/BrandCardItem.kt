/*
 * Shows a fixed caption above a rounded chip tinted with the caller's brandColor, as a lazy-list
 * item with no input handling.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.BrandCardItem(brandColor: Color) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // fillMaxWidth gives the caption the whole row, so TextAlign.End can push it to the end
        // edge.
        Text("المدينة", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
            textAlign = TextAlign.End, modifier = Modifier.fillMaxWidth())
        // Clip precedes background so the tint takes the rounded shape, and padding follows it so
        // the inset stays tinted.
        Box(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(brandColor.copy(alpha = .25f))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            // Full-opacity brandColor text over a 25% tint of the same colour.
            Text("جرمانا", color = brandColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
