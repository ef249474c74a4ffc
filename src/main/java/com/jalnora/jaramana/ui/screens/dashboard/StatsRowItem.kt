/*
 * Draws a row of three equal-width stat cards from the dashboard state's product list and the
 * store's product limit. Each card takes weight 1f, so the row splits its width evenly.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.ui.theme.ThemeColors

/**
 * The percent card divides the product count by productLimit coerced to at least 1. A limit of 0
 * therefore acts as 1, so 3 products show 300% rather than an infinite ratio.
 */
class StatsRowItem(
    private val state: DashboardState,
    private val store: Store,
    private val brandColor: Color
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Shows the total count with the limit as trailing text, so 7 products and a limit of
            // 20 display 7 and / 20.
            StatCard(
                modifier = Modifier.weight(1f),
                "📦",
                state.products.size.toString(),
                "منتج",
                "/ " + store.productLimit,
                brandColor
            )
            // Only products whose isActive is exactly 1 are counted, and any other value is
            // treated as inactive.
            StatCard(
                modifier = Modifier.weight(1f),
                "✅",
                state.products.count { it.isActive == 1 }.toString(),
                "نشط",
                null,
                ThemeColors.success
            )
            // Share of the product limit already used, in percent
            StatCard(
                modifier = Modifier.weight(1f),
                "📊",
                (state.products.size.toFloat() / store.productLimit.coerceAtLeast(1) * 100).toInt()
                    .toString() + "%",
                "ممتلئ",
                null,
                MaterialTheme.colorScheme.tertiary
            )
        }
    }
}
