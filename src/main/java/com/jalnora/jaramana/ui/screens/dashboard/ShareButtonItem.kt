/*
 * Renders a full-width dashboard list item that lets the user share a store through other apps.
 * The constructor fixes the brand color, store and context, and invoking the item inside a
 * LazyItemScope draws a tinted, bordered rounded box with an icon and a label. Tapping the box
 * builds a plain-text ACTION_SEND intent whose message ends with the store's id, then opens the
 * system chooser through the held context.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

class ShareButtonItem(
    private val brandColor: Color,
    private val store: Store,
    private val context: Context
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Clip comes before background so the translucent fill follows the 16dp corners, and the
        // border reuses the same shape. Padding is applied after clickable, so the whole padded
        // area responds to taps.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(brandColor.copy(alpha = 0.12f))
                .border(
                    width = 1.dp,
                    color = brandColor.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(16.dp)
                )
                .clickable(
                    onClick = remember(store, context) {
                        {
                            // The store id is concatenated as the last path segment, so a store
                            // with id 42 yields a message ending in store/42.
                            val shareText = "تفضّل زور متجرنا على جرمانا مول https://app.example/store/" + store.id
                            // Declaring text/plain lets any app that accepts plain text appear as
                            // a share target.
                            val sendIntent = Intent().apply {
                                action = Intent.ACTION_SEND
                                putExtra(Intent.EXTRA_TEXT, shareText)
                                type = "text/plain"
                            }
                            // Wrapping the intent in a chooser shows the app picker on every tap
                            // instead of reusing a default handler.
                            context.startActivity(
                                Intent.createChooser(
                                    sendIntent,
                                    "مشاركة المتجر"
                                )
                            )
                        }
                    }
                ).padding(14.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("📤", fontSize = 18.sp)
                Text(
                    "مشاركة المتجر",
                    color = brandColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
