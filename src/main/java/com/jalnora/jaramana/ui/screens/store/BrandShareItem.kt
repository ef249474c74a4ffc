/*
 * Draws a tinted, bordered card in a lazy list. Tapping it sends a plain-text message with the
 * store's link to the system share chooser. The tap handler is remembered and reused across
 * recompositions, and it only reaches the Box through clickable.
 */
package com.jalnora.jaramana.ui.screens.store

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalnora.jaramana.data.model.Store

/**
 * Card-style "Share Store" button; the share link is built from the store id when clicked.
 */
internal class BrandShareItem(
    private val brandColor: Color,
    private val store: Store,
    private val context: Context,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Keyed on store and context. A new store or Context builds a fresh lambda; otherwise
        // clickable gets the cached one on every recomposition.
        val onClick: () -> Unit =
            remember(store, context) {
                {
                    // The store id is placed last in the message, so a store with id 42 ends the
                    // text with 42 as the final path segment.
                    val shareText = "تفضّل زور متجرنا على جرمانا مول https://app.example/store/${store.id}"
                    val sendIntent =
                        Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, shareText)
                            type = "text/plain"
                        }
                    // The chooser makes the system offer its app picker on every tap, titled with
                    // the same label the card shows.
                    context.startActivity(Intent.createChooser(sendIntent, "مشاركة المتجر"))
                }
            }
        // Modifier order matters here. The outer padding spaces cards apart outside the tappable
        // area. Clip, background and border share one 16dp rounded shape. The last padding insets
        // the content inside the tappable card.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(brandColor.copy(alpha = 0.12f))
                    .border(1.dp, brandColor.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
                    .clickable(onClick = onClick)
                    .padding(16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("📤", fontSize = 22.sp)
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = "مشاركة المتجر",
                    color = brandColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
