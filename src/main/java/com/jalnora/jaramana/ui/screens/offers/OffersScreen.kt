/*
 * Shows the offers list for the filter held in OffersViewModel and redraws whenever its state flow
 * emits. Each filter chip sends its key to filterOffers, and the highlighted chip is the one whose
 * key equals selectedFilter. The body is chosen by a fixed order of checks: loading first, then
 * error, then an empty list, then the rows. OfferRow draws one offer with its image, text, prices
 * and discount badge. Tapping a row calls back with storeId and productId.
 */
package com.jalnora.jaramana.ui.screens.offers

import androidx.compose.runtime.getValue
import com.jalnora.jaramana.ui.components.ScreenTopBar
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.ui.shared.shownPrice
import com.jalnora.jaramana.ui.theme.ThemeColors

// ─────────────────────────────────────────────────────────────────────────────
//  Offers Screen — every active offer, filtered all / discount / new
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun OffersScreen(
    onProductClick: (Int, Int) -> Unit,
    onBack: () -> Unit,
    viewModel: OffersViewModel = hiltViewModel()
) {
    // state is a delegated property, so each branch below reads its fields fresh and the compiler
    // cannot smart cast them.
    val state by viewModel.state.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        ScreenTopBar("🏷️ العروض", onBack, Modifier)

        // Filters
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The first string of each pair is the key passed to filterOffers and compared with
            // selectedFilter, and the second is the label shown. If selectedFilter matches none of
            // these keys, no chip is highlighted.
            listOf("all" to "الكل", "discount" to "الخصومات", "new" to "الأحدث").forEach { (key, label) ->
                val selected = state.selectedFilter == key
                // clip comes before background and clickable so the fill and the ripple follow the
                // rounded shape. padding comes after clickable, so the whole pill, padding
                // included, takes the tap.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
                        .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
                        .clickable { viewModel.filterOffers(key) }
                        .padding(horizontal = 14.dp, vertical = 8.dp)
                ) {
                    Text(label, fontSize = 13.sp,
                        color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface)
                }
            }
        }

        when {
            // Loading is tested first, so an older error or list stays hidden while a reload runs.
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            }

            // Reached only when not loading, and it hides the filter results until a retry
            // succeeds.
            state.error != null -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Because error cannot be smart cast through the delegate, the elvis keeps the
                // type non-null even though the branch already checked it.
                Text(state.error ?: "", color = MaterialTheme.colorScheme.error, fontSize = 15.sp)
                Spacer(Modifier.height(16.dp))
                // Retry goes back through loadOffers. The screen shows the spinner again once the
                // view model sets isLoading.
                Button(
                    onClick = { viewModel.loadOffers() },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text("إعادة المحاولة", color = MaterialTheme.colorScheme.onPrimary)
                }
            }

            // Shown only after loading ended without error and filteredOffers holds no rows.
            state.filteredOffers.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("لا توجد عروض حالياً", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A row whose productId is null is still clickable, but its tap does nothing.
                items(state.filteredOffers) { offer ->
                    OfferRow(offer = offer, onClick = {
                        // Only an offer tied to a product opens a page.
                        offer.productId?.let { onProductClick(offer.storeId, it) }
                    })
                }
            }
        }
    }
}

/**
 * Draws one offer card. The image is on the left, and a text column fills the remaining width.
 */
@Composable
private fun OfferRow(offer: Offer, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, ThemeColors.goldBorder.copy(alpha = 0.3f), RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The product image is preferred and the store logo is the fallback. When both are null,
        // the 72dp box shows only its surfaceVariant background.
        AsyncImage(
            model = offer.productImage ?: offer.storeLogo,
            contentDescription = offer.title,
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop
        )
        // weight(1f) gives this column the width left after the image and spacing, so long titles
        // wrap instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(offer.title, color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The store line is left out when storeName is null.
            offer.storeName?.let {
                Text("🏪 $it", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 12.sp)
            }
            // The description is shown only when it is non-null and not blank, and it is capped at
            // two lines.
            offer.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f), fontSize = 12.sp, maxLines = 2)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The current price is always shown, using the same currency as the struck-out old
                // price.
                Text(shownPrice(offer.priceAfter, offer.storeCurrency), color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // The old price and the badge appear only when priceBefore exists.
                offer.priceBefore?.let { before ->
                    Text(shownPrice(before, offer.storeCurrency),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        fontSize = 12.sp, textDecoration = TextDecoration.LineThrough)
                    // The badge is shown only for a real reduction. Equal prices or a higher
                    // current price get no badge.
                    if (before > offer.priceAfter) {
                        // toInt drops the fraction. For decimal prices 300.0 and 200.0, 100.0 /
                        // 300.0 * 100 is 33.33…, which shows as -33%.
                        val percent = ((before - offer.priceAfter) / before * 100).toInt()
                        Text("-$percent%", color = ThemeColors.success, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
