/*
 * Draws a card where the user picks a one-to-five star rating for the store and sees the store's
 * average. Each star button reports its own position through onRate. The caller owns both the
 * chosen rating and the sending flag, so the card only reflects what it is given.
 */
package com.jalnora.jaramana.ui.screens.store

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * The store's rating card: five stars to rate (filled up to userRating) and the current average.
 * The stars are disabled while a rating is being sent.
 */
@Composable
fun RatingSection(
    userRating: Int,
    storeRating: Double,
    brandColor: Color,
    isRating: Boolean,
    onRate: (Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, brandColor.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("قيّم المتجر", color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Stars are numbered 1 to 5, and a star is filled and tinted when its number is at
            // most userRating. With userRating 3, stars 1–3 are filled and 4–5 are outlined; with
            // 0 or less, all are outlined.
            for (i in 1..5) {
                // Every star is disabled while isRating is true, so no second rating can be sent
                // until the caller clears the flag.
                IconButton(onClick = { onRate(i) }, enabled = !isRating) {
                    Icon(
                        imageVector = if (i <= userRating) Icons.Filled.Star else Icons.Filled.StarBorder,
                        contentDescription = "تقييم $i من 5",
                        tint = if (i <= userRating) brandColor else MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(32.dp),
                    )
                }
            }
        }
        if (isRating) {
            CircularProgressIndicator(color = brandColor, modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        }
        // Locale.US keeps the dot separator and Western digits whatever the device locale. %.1f
        // rounds to one decimal, so 3.46 shows as 3.5 / 5.
        Text(
            text = "متوسط التقييم: ${String.format(Locale.US, "%.1f", storeRating)} / 5",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}
