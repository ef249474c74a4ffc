/*
 * Renders a store header card for use inside a lazy list, tinted by the given brand colour. A top
 * row shows the logo, or an emoji when no logo URL is set, next to the store name, city and
 * optional street. A second row shows an open or closed badge driven only by the store's isOpenNow
 * value. A fixed caption closes the card.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.ui.theme.ThemeColors

@Composable
fun LazyItemScope.StoreHeaderItem(store: Store, brandColor: Color) {
    // The same 20dp shape goes to both clip and border, so the gradient and the outline share
    // identical corners. Clip comes before background so the gradient is cut to the rounded shape.
    // The gradient runs from the brand colour at 15% alpha to the theme background.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Brush.linearGradient(listOf(brandColor.copy(alpha = 0.15f), MaterialTheme.colorScheme.background)))
            .border(1.dp, brandColor.copy(alpha = 0.3f), RoundedCornerShape(20.dp))
            .padding(16.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Logo tile of 68dp. Clip precedes background, so the 20% brand fill and the
                // cropped image stay inside the 16dp corners. contentAlignment centres the emoji
                // fallback.
                Box(
                    modifier = Modifier.size(68.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(brandColor.copy(alpha = 0.2f))
                        .border(2.dp, brandColor.copy(alpha = 0.5f), RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // Only null falls back to the emoji. Any non-null string, even a blank one,
                    // goes to AsyncImage. Crop fills the whole tile and lets the clip above trim
                    // the overflow.
                    if (store.logoUrl != null) {
                        AsyncImage(
                            model            = store.logoUrl,
                            contentDescription = null,
                            modifier         = Modifier.fillMaxSize(),
                            contentScale     = ContentScale.Crop
                        )
                    } else {
                        Text("🏪", fontSize = 28.sp)
                    }
                }
                // weight(1f) gives this column the width left after the 68dp tile and the 12dp
                // gap. A long name is then cut to one line with an ellipsis instead of pushing the
                // row wider.
                Column(
                    modifier            = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    Text(
                        store.name,
                        color      = MaterialTheme.colorScheme.onSurface,
                        fontSize   = 16.sp,
                        fontWeight = FontWeight.Bold,
                        overflow   = TextOverflow.Ellipsis,
                        maxLines   = 1
                    )
                    // The city line is shown with no null or blank check, unlike the street line
                    // below it.
                    Text(
                        "🏙️ ${store.city}",
                        color    = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                    // isNullOrBlank hides the street line for null, empty or whitespace-only
                    // values, which leaves a two-line column.
                    if (!store.street.isNullOrBlank()) {
                        Text(
                            "📍 ${store.street}",
                            color    = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp
                        )
                    }

                }
            }



            // The row holds a single weight(1f) child, so the badge spans the full card width.
            // spacedBy(10.dp) has no effect with only one child.
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment     = Alignment.Top
            ) {

                // Status badge
                val isOpen = store.isOpenNow == 1
                // Only a result of exactly 1 counts as open. Every other value of isOpenNow
                // gets the closed colours and label.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            if (isOpen) ThemeColors.successContainer
                            else ThemeColors.errorContainer.copy(alpha = 0.5f)
                        )
                        .border(
                            2.dp,
                            if (isOpen) ThemeColors.success
                            else MaterialTheme.colorScheme.error,
                            RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 0.dp, vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The label and its colour switch on the same isOpen flag as the fill and
                    // border. Success colours pair with the open label, and error colours with the
                    // closed label. The closed fill uses errorContainer at half alpha.
                    Text(
                        if (isOpen) "✅ مفتوح الآن" else "🔴 مغلق الآن",
                        color      = if (isOpen) ThemeColors.success else MaterialTheme.colorScheme.error,
                        fontSize   = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Static caption that is not tied to isOpenNow. Its 4dp top padding adds to the
            // column's 12dp spacing, giving 16dp between the badge and this text.
            Text(
                "حالة المتجر تُحسب تلقائياً من ساعات العمل",
                modifier  = Modifier.padding(top = 4.dp),
                color     = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize  = 11.sp
            )
        }
    }
}
