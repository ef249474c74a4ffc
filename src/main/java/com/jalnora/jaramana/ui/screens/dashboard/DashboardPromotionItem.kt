/*
 * Shows a product picker for a dashboard promotion: a heading, a warning when the state has no
 * products, a tappable box with the current choice, and a search field over a three-column grid of
 * matching products. The class keeps no state of its own. It reads state.products and reads or
 * writes three MutableState holders supplied by the caller, so the choice, the open flag and the
 * query outlive this object, and changing them recomposes it. A tap on the box toggles the open
 * flag, typing rewrites the query, and each grid cell receives the selection and open flag to act
 * on.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalnora.jaramana.data.model.Product

/** صندوق اختيار منتج لترويجه بحيث يظهر بإمكانية البحث داخل — مع اقتراحات تلقائية (autocomplete). */
internal class DashboardPromotionItem(
        private val state: DashboardState,
        private val brandColor: Color,
        private val selectedProduct: MutableState<Product?>,
        private val showProductSearch: MutableState<Boolean>,
        private val productSearchQuery: MutableState<String>
) {
    /**
     * Declared as invoke so the caller can write item() like a composable function call. It must
     * run inside a composition.
     */
    @Composable
    operator fun invoke() {
        Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
        ) {
            // عنوان الصندوق
            Text(
                    text = "اختر المنتج:",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth()
            )

            // التعامل مع حالة عدم وجود منتجات
            if (state.products.isEmpty()) {
                // With no products, only this message follows the heading. The search section
                // further down depends only on showProductSearch, not on this check.
                Text(
                        text = "لا توجد منتجات نشطة — أضف منتجات أولاً",
                        color = MaterialTheme.colorScheme.error.copy(alpha = 0.9f),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(8.dp)
                )
            }

            // المنتج المختار + زر إظهار/إخفاء البحث
            if (state.products.isNotEmpty()) {
                // The border turns brandColor once a product is chosen. clickable comes before
                // padding, so taps on the 12dp padding also toggle the search.
                Box(
                        modifier =
                                Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(10.dp))
                                        .background(MaterialTheme.colorScheme.surface)
                                        .border(
                                                1.dp,
                                                if (selectedProduct.value != null) brandColor
                                                else MaterialTheme.colorScheme.outline,
                                                RoundedCornerShape(10.dp)
                                        )
                                        .clickable {
                                            // Only the open flag changes here. Closing keeps the
                                            // current query and selection, so reopening shows the
                                            // same filtered grid.
                                            showProductSearch.value = !showProductSearch.value
                                        }
                                        .padding(12.dp),
                        contentAlignment = Alignment.TopStart
                ) {
                    // SpaceBetween pushes the toggle label and the chosen name to opposite ends of
                    // the row.
                    Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label follows the open flag, so it always describes what the next
                        // tap on the box will do.
                        Text(
                                text = if (showProductSearch.value) "إغلاق" else "اختر...",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp
                        )
                        // A null selection shows the placeholder in the muted colour, matching the
                        // outline border used in that case.
                        Text(
                                text = selectedProduct.value?.name ?: "لم تختر منتجاً",
                                color =
                                        if (selectedProduct.value != null) brandColor
                                        else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // صندوق البحث + الاقتراحات (يظهر عند الضغط)
            if (showProductSearch.value) {
                // The query is read once so the text field and the filter below use the same value
                // during this composition.
                val queryText = productSearchQuery.value
                // Each keystroke writes productSearchQuery. That triggers recomposition, which
                // rebuilds filteredProducts from the new text.
                DashboardTextField(
                        "",
                        queryText,
                        { productSearchQuery.value = it },
                        "بحث في المنتجات..."
                )
                // A blank query, whether empty or only spaces, keeps every product. Otherwise the
                // name must contain the query, ignoring case. For example, "tea" keeps "Green Tea"
                // and "TEAPOT" but drops "Coffee".
                val filteredProducts =
                        state.products.filter { product ->
                            queryText.isBlank() || product.name.contains(queryText, ignoreCase = true)
                        }

                // قائمة الاقتراحات — مربعات منتجات بـ 3 أعمدة (Grid)
                LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.height(200.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Cells are created by count, and each receives the whole filtered list plus
                    // its index, so a cell is tied to its position rather than to a product key.
                    // The fixed 200dp height makes longer result lists scroll inside the grid.
                    items(filteredProducts.size) { idx ->
                        DashboardPromotionGridItem(
                                filteredProducts,
                                brandColor,
                                selectedProduct,
                                showProductSearch,
                                idx
                        )
                    }
                }
            }
        }
    }
}
