/*
 * Shows one store: a header, an optional rating card, a share item, the store's offers, section
 * chips, and the products grouped under section headers, with paging at the end. StoreScreen
 * collects the ViewModel state and the cart, loads the store and counts a visit when storeId
 * changes, and then shows a spinner, an error box or StoreContent. StoreContent builds one
 * LazyColumn whose item positions are computed before the items are emitted, so the section chips
 * can scroll to their headers; that count must match the items emitted below it. Adding to the
 * cart builds a CartItem from product and store fields and hands it to CartManager.
 */
package com.jalnora.jaramana.ui.screens.store

import androidx.compose.runtime.getValue
import com.jalnora.jaramana.ui.components.ScreenTopBar
import android.content.Intent
import android.net.Uri
import android.widget.Toast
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.jalnora.jaramana.data.model.CartItem
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.data.model.StoreSection
import com.jalnora.jaramana.ui.shared.savedCurrency
import com.jalnora.jaramana.ui.shared.shownPrice
import com.jalnora.jaramana.ui.theme.ThemeColors
import com.jalnora.jaramana.utils.CartManager
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ─────────────────────────────────────────────────────────────────────────────
//  Store Screen — header, rating, share, offers, section chips and the products
//  grouped under their section headers
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun StoreScreen(
    storeId: Int,
    onProductClick: (Int) -> Unit,
    onBackClick: () -> Unit,
    onCartClick: () -> Unit,
    viewModel: StoreViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    // Reading the cart flow as state makes the top bar recompose whenever the cart changes,
    // although the badge number itself is read from CartManager.itemCount.
    val cartItems by CartManager.items.collectAsState()
    val context = LocalContext.current
    // The list state and scope are created here and passed down, so the section chips inside
    // StoreContent can scroll this same list from their click handlers.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // The ViewModel loads nothing by itself: the store is loaded and the visit counted on entry.
    LaunchedEffect(storeId) {
        // Runs again only when storeId changes; a recomposition with the same id neither reloads
        // nor counts another visit.
        viewModel.loadStore(storeId)
        viewModel.trackVisit(storeId)
    }

    val store = state.store
    val currency = savedCurrency()
    // The color is parsed again only when the store's brandColor string changes. A missing value,
    // or one that parseColor rejects by throwing, gives null, and the theme's primary color is
    // used instead. For example, "#FF5722" becomes that color, while "orange-ish" falls back to
    // primary.
    val brandColor = remember(store?.brandColor) {
        store?.brandColor?.let { hex ->
            try { Color(android.graphics.Color.parseColor(hex)) } catch (_: Exception) { null }
        }
    } ?: MaterialTheme.colorScheme.primary

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // ── Top bar ──────────────────────────────────────────────────────────
        ScreenTopBar("🏪 المتجر", onBackClick) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Refresh is disabled while a refresh runs. isRefreshing only adds the thin bar
                // below, so the current content stays visible during it.
                IconButton(onClick = { viewModel.refreshStore(storeId) }, enabled = !state.isRefreshing) {
                    Icon(Icons.Filled.Refresh, contentDescription = "تحديث",
                        tint = MaterialTheme.colorScheme.onSurface)
                }
                // An empty cart passes 0, and CartButton draws no badge for that.
                CartButton(count = if (cartItems.isEmpty()) 0 else CartManager.itemCount, onClick = onCartClick)
            }
        }
        if (state.isRefreshing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = brandColor)
        }

        // Takes all the height left after the top bar and the refresh bar.
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // isLoading is checked first, so the spinner replaces everything even if a store is
            // already held. In the content branch, adding to the cart records priceAfter when set,
            // else price. The currency symbol comes from the product, else the store, and a blank
            // result falls back to the saved currency's symbol. The address is store.address or,
            // without it, city and street joined with an Arabic comma. The WhatsApp number prefers
            // the product's over the store's.
            when {
                state.isLoading -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary
                )
                // Retry only reloads the store; it does not count another visit.
                store == null -> ErrorBox(
                    message = state.error ?: "تعذّر تحميل المتجر",
                    onRetry = { viewModel.loadStore(storeId) },
                    modifier = Modifier.align(Alignment.Center)
                )
                else -> StoreContent(
                    state = state,
                    store = store,
                    brandColor = brandColor,
                    viewModel = viewModel,
                    onProductClick = onProductClick,
                    onAddToCart = { product ->
                        CartManager.addItem(
                            CartItem(
                                productId      = product.id,
                                productName    = product.name,
                                productImage   = product.imageUrl,
                                price          = product.priceAfter ?: product.price,
                                currencySymbol = (product.currencySymbol ?: store.currencySymbol).ifBlank { currency.state.value.symbol },
                                storeId        = store.id,
                                storeName      = store.name,
                                storeAddress   = store.address
                                    ?: listOfNotNull(store.city.ifBlank { null }, store.street).joinToString("، "),
                                storeWhatsapp  = product.storeWhatsapp ?: store.whatsapp
                            )
                        )
                        Toast.makeText(context, "تمت الإضافة إلى السلة", Toast.LENGTH_SHORT).show()
                    },
                    listState = listState,
                    coroutineScope = coroutineScope
                )
            }
        }
    }
}

@Composable
private fun StoreContent(
    state: StoreState,
    store: Store,
    brandColor: Color,
    viewModel: StoreViewModel,
    onProductClick: (Int) -> Unit,
    onAddToCart: (Product) -> Unit,
    listState: LazyListState,
    coroutineScope: CoroutineScope
) {
    val context = LocalContext.current
    // Sections are shown by sortOrder, not in the order the ViewModel holds them; the sorted copy
    // is rebuilt only when state.sections changes.
    val sections = remember(state.sections) { state.sections.sortedBy { it.sortOrder } }
    // Products grouped under their section, in section order; products of no known section come
    // last under their own header.
    val groups: List<Pair<StoreSection?, List<Product>>> = remember(sections, state.products) {
        // A product whose sectionId matches a section lands only in that group. One with no
        // sectionId, or with an unknown id, lands in the trailing null group. The final filter
        // drops empty groups, so no header appears without products. Example: sections A (id 1)
        // and B (id 2), with products p1 (1), p2 (null) and p3 (7), give [A: p1] then [null: p2,
        // p3], and B is dropped.
        val known = sections.map { it.id }.toSet()
        val sectioned = sections.map { s -> s to state.products.filter { it.sectionId == s.id } }
        val rest = state.products.filter { it.sectionId == null || it.sectionId !in known }
        (sectioned + listOf(null to rest)).filter { it.second.isNotEmpty() }
    }

    // The items before the first group: header, rating (when shown), share, offers, chips.
    val leadingCount = 2 +
        (if (state.showRating) 1 else 0) +
        (if (state.offers.isNotEmpty()) 1 else 0) +
        (if (sections.isNotEmpty()) 1 else 0)
    // Each section's header index in the list, for the chips to scroll to.
    val sectionIndexMap: Map<Int, Int> = remember(groups, leadingCount) {
        val map = mutableMapOf<Int, Int>()
        // Counting starts after the leading items. Each group takes one header item plus one item
        // per product, and the null group moves the index on without getting an entry. Example:
        // rating shown with offers and sections present gives leadingCount 5; groups A with 3
        // products and B with 2 then map A to 5 and B to 5+1+3 = 9. Adding or removing an item
        // before the groups requires the same change in leadingCount, or the chips land on the
        // wrong row.
        var index = leadingCount
        groups.forEach { (section, products) ->
            if (section != null) map[section.id] = index
            index += 1 + products.size
        }
        map
    }
    // "All" passes null, which the ViewModel keeps as -1.
    val onSectionSelect: (Int?) -> Unit = remember(viewModel) { { id: Int? -> viewModel.selectSection(id ?: -1) } }

    // The item order here is what leadingCount and sectionIndexMap assume: header, rating, share,
    // offers, chips, then each group's header and products, then paging and the bottom spacer.
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { StoreHeader(store = store, state = state, brandColor = brandColor) }

        if (state.showRating) {
            // leadingCount counts this item only when showRating is true, the same condition that
            // emits it here.
            item { RatingItem(state, brandColor, context, viewModel, store)(this) }
        }

        // This item is always emitted; it and the header are the two fixed items in leadingCount.
        item { BrandShareItem(brandColor, store, context)(this) }

        if (state.offers.isNotEmpty()) {
            item {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    Text("🔥 عروض المتجر", color = brandColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // NullContentType gives every offer card the same null content type. Each
                        // card reports its view through the ViewModel with the offer and store
                        // ids, and a tap opens the offer's product only when it has a productId.
                        items(state.offers, contentType = NullContentType) { offer ->
                            OfferCard(
                                offer = offer,
                                currencySymbol = store.currencySymbol,
                                brandColor = brandColor,
                                onView = { viewModel.trackOfferView(offer.id, store.id) },
                                onClick = { offer.productId?.let(onProductClick) }
                            )
                        }
                    }
                }
            }
        }

        if (sections.isNotEmpty()) {
            item {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(horizontal = 16.dp)
                ) {
                    // The All chip is selected while selectedSectionId is -1. It scrolls to index
                    // leadingCount, which is the first group's header, or the empty-list message
                    // when there are no groups.
                    item {
                        SectionChip(
                            label = "الكل",
                            description = "كل الأقسام",
                            selected = state.selectedSectionId == -1,
                            brandColor = brandColor,
                            onClick = {
                                onSectionSelect(null)
                                coroutineScope.launch { listState.animateScrollToItem(leadingCount) }
                            }
                        )
                    }
                    // A chip is selected when its section id equals selectedSectionId. A section
                    // with no products still gets a chip here but has no entry in sectionIndexMap,
                    // because its group was filtered out.
                    items(sections, contentType = NullContentType) { section ->
                        SectionChip(
                            label = section.name,
                            description = "قسم ${section.name}",
                            selected = state.selectedSectionId == section.id,
                            brandColor = brandColor,
                            onClick = SectionSelectAction(onSectionSelect, section, coroutineScope, sectionIndexMap, listState)
                        )
                    }
                }
            }
        }

        // Every product lands in some group, so groups is empty only when there are no products at
        // all. This message then sits at index leadingCount.
        if (groups.isEmpty()) {
            item {
                Text("لا توجد منتجات بعد", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp, modifier = Modifier.fillMaxWidth().padding(24.dp))
            }
        }

        groups.forEach { (section, products) ->
            item {
                // When the store has no sections, the trailing null group is titled as the store's
                // product list. When it follows named sections, it is titled as the other
                // products.
                Text(
                    text = section?.name ?: if (sections.isEmpty()) "المنتجات" else "منتجات أخرى",
                    color = brandColor,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
                )
            }
            // A row uses the product's own currency symbol when it has one, else the store's.
            // Adding goes through the same onAddToCart the screen built, including its toast.
            items(products, contentType = NullContentType) { product ->
                ProductRow(
                    product = product,
                    currencySymbol = product.currencySymbol ?: store.currencySymbol,
                    brandColor = brandColor,
                    onClick = { onProductClick(product.id) },
                    onAddToCart = { onAddToCart(product) }
                )
            }
        }

        // ── Paging ───────────────────────────────────────────────────────────
        if (state.hasMoreProducts && state.products.isNotEmpty()) {
            // Shown only while the ViewModel reports more pages and at least one product is
            // loaded. While the next page loads, a spinner replaces the button, so it cannot be
            // pressed again until loading ends.
            item {
                Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                    if (state.isLoadingMoreProducts) {
                        CircularProgressIndicator(color = brandColor, modifier = Modifier.size(28.dp))
                    } else {
                        TextButton(onClick = { viewModel.loadMoreProducts() }) {
                            Text("تحميل المزيد", color = brandColor, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // The bottom spacer comes after all indexed items, so it shifts no section index.
        item { Spacer(Modifier.height(16.dp)) }
    }
}

@Composable
private fun StoreHeader(store: Store, state: StoreState, brandColor: Color) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .background(brandColor.copy(alpha = 0.2f))
        ) {
            // Without a cover URL, the 150dp box stays as a band tinted with the brand color.
            if (!store.coverUrl.isNullOrBlank()) {
                AsyncImage(
                    model = store.coverUrl,
                    contentDescription = "غلاف المتجر",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(brandColor.copy(alpha = 0.2f))
                    .border(2.dp, brandColor.copy(alpha = 0.5f), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Without a logo URL, the rounded tile shows a store emoji on the tinted
                // background.
                if (!store.logoUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = store.logoUrl,
                        contentDescription = "شعار المتجر",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Text("🏪", fontSize = 28.sp)
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(store.name, color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 20.sp, fontWeight = FontWeight.Bold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                // City is dropped when blank and street when null, and the rest are joined with an
                // Arabic comma. City "" with street "Main" gives "Main"; with neither, place is
                // empty and the line is hidden.
                val place = listOfNotNull(store.city.ifBlank { null }, store.street).joinToString("، ")
                if (place.isNotBlank()) {
                    Text("📍 $place", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
            }
        }
        store.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = 16.dp))
            Spacer(Modifier.height(8.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the value 1 counts as open; any other value shows the closed badge.
            val isOpen = store.isOpenNow == 1
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isOpen) ThemeColors.successContainer else ThemeColors.errorContainer)
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            ) {
                Text(
                    if (isOpen) "مفتوح الآن" else "مغلق الآن",
                    color = if (isOpen) ThemeColors.success else MaterialTheme.colorScheme.error,
                    fontSize = 12.sp, fontWeight = FontWeight.Bold
                )
            }
            // Uses the same one-decimal Locale.US format as the rating card, followed by the
            // rating count from state.
            Text(
                "⭐ ${String.format(Locale.US, "%.1f", state.storeRating)} (${state.ratingCount} تقييم)",
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp
            )
            Spacer(Modifier.weight(1f))
            if (store.whatsapp.isNotBlank()) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(ThemeColors.success.copy(alpha = 0.15f))
                        .border(1.dp, ThemeColors.success.copy(alpha = 0.4f), RoundedCornerShape(10.dp))
                        .clickable {
                            // The number is put into the wa.me path as stored. If starting the
                            // activity throws, for example when nothing handles the link, a long
                            // toast is shown instead.
                            try {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/${store.whatsapp}"))
                                )
                            } catch (_: Exception) {
                                Toast.makeText(context, "تعذّر فتح واتساب", Toast.LENGTH_LONG).show()
                            }
                        }
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                ) {
                    Text("💬 واتساب", color = ThemeColors.success, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * The view report is keyed on offer.id, so recompositions of the same card do not report again. A
 * card that scrolls out of the LazyRow and back is composed anew and reports again.
 */
@Composable
private fun OfferCard(
    offer: Offer,
    currencySymbol: String,
    brandColor: Color,
    onView: () -> Unit,
    onClick: () -> Unit
) {
    // Counted once each time the card comes on screen.
    LaunchedEffect(offer.id) { onView() }
    // The card is clickable only when the offer has a productId, matching onClick, which does
    // nothing without one.
    Column(
        modifier = Modifier
            .width(180.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, brandColor.copy(alpha = 0.3f), RoundedCornerShape(14.dp))
            .clickable(enabled = offer.productId != null, onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(offer.title, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
            fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The offer price comes first in the brand color; the before price, when present,
            // follows it struck through.
            Text(shownPrice(offer.priceAfter, currencySymbol), color = brandColor,
                fontSize = 15.sp, fontWeight = FontWeight.Bold)
            offer.priceBefore?.let {
                Spacer(Modifier.width(6.dp))
                Text(shownPrice(it, currencySymbol), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                    fontSize = 12.sp, textDecoration = TextDecoration.LineThrough)
            }
        }
        offer.expiresAt?.let {
            // take(10) keeps at most the first ten characters of expiresAt; a shorter value is
            // shown whole.
            Text("ينتهي: ${it.take(10)}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }
    }
}

@Composable
private fun SectionChip(
    label: String,
    description: String,
    selected: Boolean,
    brandColor: Color,
    onClick: () -> Unit
) {
    // The description becomes the chip's content description, so screen readers get the fuller
    // wording while the chip shows the short label.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, fontSize = 13.sp) },
        modifier = Modifier.semantics { contentDescription = description },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = brandColor.copy(alpha = 0.3f),
            selectedLabelColor = MaterialTheme.colorScheme.onSurface
        )
    )
}

@Composable
private fun ProductRow(
    product: Product,
    currencySymbol: String,
    brandColor: Color,
    onClick: () -> Unit,
    onAddToCart: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(brandColor.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) {
            // Without an image URL, the tile shows a box emoji on a faint brand-colored
            // background.
            if (!product.imageUrl.isNullOrBlank()) {
                AsyncImage(
                    model = product.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Text("📦", fontSize = 24.sp)
            }
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(product.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
                fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            product.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Shows priceAfter when set, else price. This is the same choice the cart uses, so the
            // listed price matches the price that is added.
            Text(shownPrice(product.priceAfter ?: product.price, currencySymbol), color = brandColor,
                fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        // The add button has its own click handler, separate from the row's click, which opens the
        // product.
        Button(
            onClick = onAddToCart,
            modifier = Modifier.semantics { contentDescription = "أضف ${product.name} إلى السلة" },
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = brandColor),
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
        ) {
            Text("أضف إلى السلة", fontSize = 11.sp, color = MaterialTheme.colorScheme.onPrimary)
        }
    }
}

@Composable
private fun CartButton(count: Int, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // No badge is drawn for a count of zero or less.
        BadgedBox(badge = { if (count > 0) Badge { Text("$count") } }) {
            Icon(Icons.Filled.ShoppingCart, contentDescription = "السلة",
                tint = MaterialTheme.colorScheme.onSurface)
        }
    }
}

@Composable
private fun ErrorBox(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its alignment applies before the 24dp padding is
    // added.
    Column(
        modifier = modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(message, color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
        ) { Text("إعادة المحاولة") }
    }
}
