/*
 * Renders the shopping cart from CartManager's shared items flow and sends every change back
 * through CartManager, so this screen keeps no cart state of its own. An empty cart shows a
 * placeholder. Otherwise a scrolling list of lines sits above a totals panel with one total per
 * currency and a continue button. deliveryEnabled only gates the continue step: when it is false
 * the button is disabled and a notice says delivery is unavailable, but the cart can still be
 * edited.
 */
package com.jalnora.jaramana.ui.screens.cart

import androidx.compose.runtime.getValue
import com.jalnora.jaramana.ui.components.ScreenTopBar
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalnora.jaramana.data.model.CartItem
import com.jalnora.jaramana.utils.CartManager
import com.jalnora.jaramana.utils.formatPrice

// ─────────────────────────────────────────────────────────────────────────────
//  Cart Screen — the cart's lines, quantities, totals per currency, and the
//  way on to delivery (only while delivery is enabled)
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun CartScreen(
    deliveryEnabled: Boolean,
    onBackClick: () -> Unit,
    onContinueClick: () -> Unit
) {
    // collectAsState recomposes the screen whenever CartManager publishes a new list, whichever
    // screen made the change.
    val items by CartManager.items.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // Header
        ScreenTopBar("🛒 السلة", onBackClick) {
            // The clear button appears only when there is something to clear; otherwise a 48dp
            // spacer keeps the title placed as the default actions would.
            if (items.isNotEmpty()) {
                TextButton(onClick = { CartManager.clear() }) {
                    Text("إفراغ السلة", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                }
            } else {
                Spacer(Modifier.width(48.dp))
            }
        }

        // Both branches take weight(1f) of the column. The placeholder fills the free space, and
        // with items the list takes what is left after the totals panel, which stays at the
        // bottom.
        if (items.isEmpty()) {
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text("السلة فارغة", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 16.sp)
            }
        } else {
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Lines are passed without keys, so each line's identity in the list is its position.
            items(items) { item -> CartLine(item) }
        }

        // ── Totals and continue ─────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(MaterialTheme.colorScheme.surface)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The totals panel exists only in the non-empty branch, so an empty cart never shows a
            // total or the continue button.
            Text("المجموع:", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.67f), fontSize = 13.sp)
            // One line per currency; prices in different currencies are never added together.
            CartManager.totalByCurrency().forEach { (sym, total) ->
                Text(formatPrice(total, sym),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth())
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f))
            // The notice and the disabled button go together, so onContinueClick can only fire
            // while delivery is enabled.
            if (!deliveryEnabled) {
                Text("خدمة التوصيل غير متاحة حالياً", color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            }
            Button(
                onClick = onContinueClick,
                enabled = deliveryEnabled,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                Text("متابعة إلى التوصيل", fontWeight = FontWeight.Bold)
            }
        }
        }
    }
}

/**
 * Draws one cart line: image or placeholder, name, optional specs, store and price, then the
 * quantity and delete controls. Every control identifies the line to CartManager by productId
 * together with specs, not by productId alone.
 */
@Composable
private fun CartLine(item: CartItem) {
    // Padding comes before the clip and background, so the 16dp horizontal padding is a margin
    // outside the rounded card, and the 10dp after it is inner spacing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Box(
            modifier = Modifier
                .size(60.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // Null and blank image strings both fall back to the box emoji, so AsyncImage is never
            // given an empty model.
            if (!item.productImage.isNullOrBlank()) {
                AsyncImage(
                    model = item.productImage,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Text("📦", fontSize = 22.sp)
            }
        }
        // weight(1f) lets the text column take all the width left after the 60dp image and the
        // controls; names longer than two lines end in an ellipsis.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(item.productName, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
                fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Specs are shown only when they hold non-whitespace text.
            if (item.specs.isNotBlank()) {
                Text("📝 ${item.specs}", color = MaterialTheme.colorScheme.primary, fontSize = 11.sp)
            }
            Text("من: ${item.storeName}", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f), fontSize = 11.sp)
            // item.price is shown as it is, with no multiplication by quantity here.
            Text(formatPrice(item.price, item.currencySymbol), color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Going below one removes the line (updateQuantity with 0).
                IconButton(onClick = { CartManager.updateQuantity(item.productId, item.specs, item.quantity - 1) }) {
                    Icon(Icons.Filled.Remove, contentDescription = "إنقاص الكمية",
                        tint = MaterialTheme.colorScheme.onSurface)
                }
                Text("${item.quantity}", color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // Plus sends quantity + 1; no upper limit is checked on this side.
                IconButton(onClick = { CartManager.updateQuantity(item.productId, item.specs, item.quantity + 1) }) {
                    Icon(Icons.Filled.Add, contentDescription = "زيادة الكمية",
                        tint = MaterialTheme.colorScheme.onSurface)
                }
            }
            // Delete calls removeItem for this line directly instead of stepping the quantity
            // down.
            IconButton(onClick = { CartManager.removeItem(item.productId, item.specs) }) {
                Icon(Icons.Filled.Delete, contentDescription = "حذف من السلة",
                    tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}
