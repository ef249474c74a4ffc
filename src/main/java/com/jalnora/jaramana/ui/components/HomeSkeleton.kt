/*
 * Draws a loading placeholder of four rounded cards stacked down the screen. They are filled with
 * a translucent surfaceVariant gradient whose end point sweeps back and forth to make a shimmer.
 */
package com.jalnora.jaramana.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

@Composable
fun HomeSkeleton() {
    val transition = rememberInfiniteTransition()
    // Goes from 0 to 1 over 1000 ms and then back from 1 to 0, repeating forever. Each frame's
    // value recomposes this function and rebuilds the brush.
    val shimmerProgress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        )
    )

    // The gradient runs horizontally from x=0 to progress × 1000 px. At 0.5 it ends at x=500, so
    // the fainter middle stop sits near x=250. Past the end, the last colour is extended.
    val shimmer = Brush.linearGradient(
        colors = listOf(
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f),
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
        ),
        start = Offset.Zero,
        end = Offset(shimmerProgress * 1000f, 0f)
    )

    // The cards take 4 × (200 + 8) = 832 dp plus 32 dp of padding, with no scroll modifier. On
    // shorter screens the lower cards run past the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Placeholder cards
        repeat(4) {
            // The bottom padding is applied before clip and background, so the 16 dp gap stays
            // transparent and each visible card is 184 dp tall.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .padding(bottom = 16.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(shimmer)
            )
            // This adds to the 16 dp padding above it, giving 24 dp between visible cards.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
