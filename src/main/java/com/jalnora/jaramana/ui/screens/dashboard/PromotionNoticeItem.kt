/*
 * Draws a fixed explanation card for the promotions tab. A weighted text column holds a bold
 * heading, a dimmed explanatory paragraph and a gold review notice. The icon sits after that
 * column in the same row. The card has no parameters and reads only theme colours, so it looks the
 * same on every call.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalnora.jaramana.ui.theme.ThemeColors

/**
 * Only callable from a lazy list item scope. The card is a fixed notice and takes no parameters.
 */
@Composable
fun LazyItemScope.PromotionNoticeItem() {
    // Ad section
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(ThemeColors.successContainer)
            .border(1.dp, ThemeColors.successVariant.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
            .padding(14.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Padding is applied after the border, so the 14.dp inset lies inside the outline.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the text column all width left over after the icon, so the icon
            // keeps its natural size at the row's end.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // The heading uses the stronger success variant, while the card outline uses the
                // same colour at 30% alpha.
                Text("كيف يعمل الترويج؟", color = ThemeColors.successVariant, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The 4.dp gap under the heading is smaller than the 8.dp gap before the review
                // notice, which keeps the heading closer to its paragraph.
                Spacer(Modifier.height(4.dp))
                // The column's End alignment and TextAlign.End act together: the column places the
                // short lines against one edge, and TextAlign.End puts the wrapped lines of this
                // paragraph against that same edge.
                Text(
                    "أرسل الترويج للمراجعة من قبل الإدارة. بعد الموافقة، يصل الإشعار فوراً لمستخدمي التطبيق في منطقتك مع رابط مباشر لمتجرك أو منتجك.",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = .53f),
                    fontSize = 12.sp, textAlign = TextAlign.End, lineHeight = 18.sp
                )
                Spacer(Modifier.height(8.dp))
                // The inner row centres the small marker vertically against its one-line notice.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text("🟡", fontSize = 12.sp)
                    // The notice uses the gold border colour at 80% alpha, set apart from the
                    // green of the rest of the card.
                    Text("سيتم مراجعة الترويج من قبل الإدارة قبل إرساله", color = ThemeColors.goldBorder.copy(alpha = .8f), fontSize = 11.sp)
                }
            }
            // The icon is 24.sp, twice the body size, and it sits at the row's top because the row
            // aligns its children to Alignment.Top.
            Text("📢", fontSize = 24.sp)
        }
    }
}
