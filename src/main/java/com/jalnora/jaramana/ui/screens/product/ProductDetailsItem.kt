/*
 * Renders the detail header of one product inside a lazy list: name, price block, store chip and
 * optional description. ProductDetailsItem keeps the product, an accent color and a click
 * callback, and its Content extension draws everything from those three values plus the Material
 * theme. The price block first picks the shown price, then uses priceAfter and priceBefore to
 * decide whether to add a struck-through old price and a percentage badge. Tapping the store chip
 * is the only interaction, and it is passed straight to onStoreClick.
 */
package com.jalnora.jaramana.ui.screens.product

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.ui.shared.shownPrice

/**
 * brandColor tints the main price, the store chip and the description border, and onStoreClick
 * runs on each tap of the chip.
 */
internal class ProductDetailsItem(
    private val product: Product,
    private val brandColor: Color,
    private val onStoreClick: () -> Unit
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called from inside a lazy list item
     * block; the body itself never uses that scope.
     */
    @Composable
    fun LazyItemScope.Content() {
        // The outer column spans the list width with 16dp padding on every side, and fixed Spacers
        // rather than arrangement spacing separate its sections.
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text(
                product.name,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 28.sp
            )
            Spacer(Modifier.height(12.dp))
            // SpaceBetween pins the price column to the start edge and the store chip to the end
            // edge, with both centred vertically.
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceBetween,
                Alignment.CenterVertically
            ) {
                Column {
                    // The sale price wins when present: with priceAfter null and price 90, 90 is
                    // shown and hasDiscount below is false, so neither an old price nor a badge
                    // appears.
                    val effectivePrice = product.priceAfter ?: product.price
                    // A strike-through price needs both priceAfter and priceBefore, and priceAfter
                    // must be below priceBefore, the price struck through. A missing priceBefore
                    // alone hides it.
                    val hasDiscount = product.priceAfter != null &&
                            product.priceBefore != null &&
                            product.priceAfter!! < product.priceBefore!!
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = shownPrice(effectivePrice, product.currencySymbol),
                            color = brandColor,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The !! operators in this branch rely on hasDiscount having already
                        // checked both prices for null.
                        if (hasDiscount) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = shownPrice(product.priceBefore!!, product.currencySymbol),
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.33f),
                                fontSize = 16.sp,
                                textDecoration = TextDecoration.LineThrough
                            )
                            // The difference is divided by the old price and scaled to a
                            // whole-number percent, truncated toward zero rather than rounded, so
                            // a near-zero discount can give 0.
                            val discountPct =
                                ((product.priceBefore!! - product.priceAfter!!) / product.priceBefore!! * 100).toInt()
                            // Badge only when the truncated percentage is positive
                            if (discountPct > 0) {
                                Spacer(Modifier.width(6.dp))
                                Box(
                                    modifier = Modifier.clip(RoundedCornerShape(4.dp))
                                        .background(
                                            MaterialTheme.colorScheme.tertiary.copy(
                                                alpha = 0.2f
                                            )
                                        )
                                        .padding(horizontal = 5.dp, vertical = 2.dp)
                                ) {
                                    Text(
                                        text = "-$discountPct%",
                                        color = MaterialTheme.colorScheme.tertiary,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                    }
                    // The update line appears only when priceUpdatedAt is non-null, and its value
                    // is inserted as-is after a fixed Arabic label, with no formatting here.
                    product.priceUpdatedAt?.let { updatedAt ->
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "آخر تحديث للسعر: $updatedAt",
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.33f),
                            fontSize = 11.sp
                        )
                    }
                }
                // Modifier order matters here: clip comes before background so the fill takes the
                // rounded shape, and clickable comes before padding so the padded area is part of
                // the tap target.
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(12.dp))
                        .background(brandColor.copy(alpha = 0.15f))
                        .border(1.dp, brandColor.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                        .clickable(onClick = onStoreClick).padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // A null storeName falls back to an empty string, which leaves only the icon
                    // in the chip while it stays clickable.
                    Text(
                        text = "🏪 ${product.storeName ?: ""}",
                        color = brandColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // A null description leaves out the whole box, while an empty string still draws an
            // empty bordered box.
            product.description?.let {
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .border(1.dp, brandColor.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
                        .padding(14.dp)
                ) {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.67f),
                        fontSize = 14.sp,
                        lineHeight = 22.sp
                    )
                }
            }
        }
    }
}
