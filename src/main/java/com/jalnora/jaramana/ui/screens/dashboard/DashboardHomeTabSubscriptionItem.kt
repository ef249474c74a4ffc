/*
 * Renders one dashboard card for a store's subscription. The card holds a status row with the end
 * date and a state label, a caption, and, when expired, a button that opens a WhatsApp chat. The
 * caller decides expiry. This code reads store.subscriptionEnd only to choose between
 * new-subscription and renewal wording. The support number is read from supportState when the
 * button is clicked, so a value that arrives after composition is still used.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.ui.theme.ThemeColors

@Composable
fun LazyItemScope.DashboardHomeTabSubscriptionItem(
    store: Store,
    expired: Boolean,
    brandColor: Color,
    supportState: State<String?>,
    context: Context,
) {
    // This local function captures the store, supportState and context of the current composition.
    // Only the button's click handler calls it.
    fun openWhatsapp() {
        // Falls back to the default support number when none is configured
        val number = supportState.value
            ?.takeIf { it.isNotBlank() } ?: "963000000000"
        // The message puts the store name in quotes and picks its closing phrase from
        // subscriptionEnd: null gives the new-subscription wording, and any date gives the renewal
        // wording.
        val msg = "مرحباً، اسم متجري \"${store.name}\"، أريد ${if (store.subscriptionEnd == null) "الاشتراك الجديد" else "تجديد الاشتراك"} في جرمانا مول"
        // Uri.encode percent-encodes the Arabic text, spaces and quotes so the whole message stays
        // inside the single text query parameter. ACTION_VIEW hands the wa.me link to whichever
        // app handles it.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$number?text=${Uri.encode(msg)}"))
        )
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(
                if (expired) ThemeColors.tertiaryContainer
                else MaterialTheme.colorScheme.surfaceVariant
            )
            .border(
                1.dp,
                if (expired) MaterialTheme.colorScheme.tertiary.copy(0.5f)
                else MaterialTheme.colorScheme.outlineVariant,
                RoundedCornerShape(16.dp)
            )
            .padding(14.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Status row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Shows the stored subscriptionEnd string as is, without parsing it as a date. A
                // null value shows a not-set placeholder.
                Text(
                    store.subscriptionEnd ?: "غير محدد",
                    color = if (expired)
                        MaterialTheme.colorScheme.tertiary
                    else brandColor,
                    fontSize = 13.sp
                )
                // The null end date is checked first, so a never-subscribed store gets the
                // not-subscribed label even when expired is true. The colour depends only on
                // expired, so a null date with expired false is drawn in the success colour.
                Text(
                    when {
                        store.subscriptionEnd == null -> "⚠️ غير مشترك بعد"
                        expired -> "⚠️ انتهى الاشتراك"
                        else -> "✅ اشتراك نشط"
                    },
                    color = if (expired) MaterialTheme.colorScheme.tertiary else ThemeColors.success,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // TextAlign.End puts this caption at the right edge in left-to-right layouts and at
            // the left edge in right-to-left layouts.
            Text(
                "تاريخ انتهاء الاشتراك",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                textAlign = TextAlign.End
            )
            // Renew/Subscribe button (only if expired OR not subscribed)
            if (expired) {
                // Only expired decides whether the button appears, whatever subscriptionEnd holds.
                // clickable comes before padding, so taps on the padded area also count.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    Color(0xFF075E54),
                                    Color(0xFF128C7E)
                                )
                            )
                        )
                        .clickable { openWhatsapp() }
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "💬",
                            fontSize = 16.sp,
                            color = Color.Unspecified
                        ) // emoji keeps its original color
                        // This uses the same null test as the message in openWhatsapp, so the
                        // button label and the sent text always match.
                        Text(
                            if (store.subscriptionEnd == null) "طلب اشتراك جديد" else "تجديد الاشتراك",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
