/*
 * Renders a search page driven entirely by SearchViewModel's state: a query field with live
 * suggestions, category chips, optional AI suggestions, and a body that shows one of loading,
 * error, history, no results, or tabbed results. Typing only updates the query. A search runs from
 * the search icon, the keyboard action, or by picking a suggestion, an AI suggestion or a history
 * entry, and those picks go through runSearch. The body's branches are checked in a fixed order,
 * so loading hides an error and an error hides history. In the products tab, a footer item asks
 * the view model for the next page when it composes, while the stores tab has no paging footer.
 */
package com.jalnora.jaramana.ui.screens.search

import com.jalnora.jaramana.ui.screens.home.StoreRow
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.ui.shared.shownPrice
import com.jalnora.jaramana.ui.theme.ThemeColors

// ─────────────────────────────────────────────────────────────────────────────
//  Search Screen — query with suggestions and history, category chips,
//  AI suggestions, results in two tabs (products / stores) with paging
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun SearchScreen(
    filterCategoryId: Int,
    filterCategoryName: String,
    onStoreClick: (Int) -> Unit,
    onProductClick: (Int, Int) -> Unit,
    onBackClick: () -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    // Every branch below reads this one state snapshot, so each view model call only changes the
    // screen through a new emission.
    val state by viewModel.state.collectAsState()

    // The route's category is searched once per entry, not again when returning from a result.
    var categoryApplied by rememberSaveable { mutableStateOf(false) }
    // rememberSaveable keeps the flag across configuration changes and back-stack returns. A
    // filterCategoryId of -1 means the route carries no category, and nothing is searched.
    LaunchedEffect(filterCategoryId, filterCategoryName) {
        if (!categoryApplied && filterCategoryId != -1) {
            categoryApplied = true
            viewModel.searchByCategory(filterCategoryId, filterCategoryName)
        }
    }

    // Sets the query before searching with the same text, so the field shows the picked term; used
    // by suggestions, AI suggestions and history entries.
    val runSearch: (String) -> Unit = { q ->
        viewModel.onQueryChange(q)
        viewModel.search(q)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // ── Header: back + query field ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع",
                    tint = MaterialTheme.colorScheme.onSurface)
            }
            // Editing only changes the query. The search icon and the keyboard's search action
            // both call search() without an argument.
            OutlinedTextField(
                value = state.query,
                onValueChange = { viewModel.onQueryChange(it) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                placeholder = { Text("ابحث عن متجر أو منتج") },
                leadingIcon = {
                    IconButton(onClick = { viewModel.search() }) {
                        Icon(Icons.Filled.Search, contentDescription = "بحث",
                            tint = MaterialTheme.colorScheme.primary)
                    }
                },
                trailingIcon = {
                    if (state.query.isNotEmpty()) {
                        // The clear button is composed only while the query has text, so an empty
                        // field shows no trailing icon.
                        IconButton(onClick = { viewModel.clearSearch() }) {
                            Icon(Icons.Filled.Clear, contentDescription = "مسح البحث",
                                tint = MaterialTheme.colorScheme.onSurface)
                        }
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.search() }),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onSurface,
                    unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                    cursorColor = MaterialTheme.colorScheme.primary,
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)
                )
            )
        }

        // ── Suggestions ──
        if (state.suggestions.isNotEmpty()) {
            // This list appears only while the state holds suggestions; tapping one runs a full
            // search for it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface)
            ) {
                state.suggestions.forEach { suggestion ->
                    Text(
                        "🔎 $suggestion",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { runSearch(suggestion) }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 14.sp
                    )
                }
            }
        }

        // ── Categories ──
        if (state.categories.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A chip counts as selected when its id equals selectedCategoryId; the same
                // comparison drives its background and text colours.
                items(state.categories) { category ->
                    val selected = state.selectedCategoryId == category.id
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
                            .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
                            .clickable {
                                // A second tap on the chosen category clears the choice.
                                if (selected) viewModel.selectCategory(category.id)
                                else viewModel.searchByCategory(category.id, category.name)
                            }
                            .padding(horizontal = 14.dp, vertical = 8.dp)
                    ) {
                        // A null icon leaves a leading space, which trim removes. For example,
                        // icon null and name "Food" give " Food" and then "Food".
                        Text(
                            "${category.icon ?: ""} ${category.name}".trim(),
                            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                            fontSize = 13.sp
                        )
                    }
                }
            }
        }

        // The label needs both a non-blank name and an id other than -1, so a cleared selection
        // shows nothing even if the name lingers.
        if (state.selectedCategoryName.isNotBlank() && state.selectedCategoryId != -1) {
            Text(
                "القسم: ${state.selectedCategoryName}",
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // ── AI suggestions ──
        if (state.isAiEnabled && state.aiSuggestions.isNotEmpty()) {
            // Shown only when the AI flag is on and the list is non-empty; each chip runs a search
            // for its text through runSearch.
            Column(modifier = Modifier.padding(top = 10.dp)) {
                Text("✨ اقتراحات ذكية", color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold)
                LazyRow(
                    modifier = Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(state.aiSuggestions) { suggestion ->
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(20.dp))
                                .background(ThemeColors.tertiaryContainer)
                                .clickable { runSearch(suggestion) }
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            Text(suggestion, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
                        }
                    }
                }
            }
        }

        // ── Body ──
        Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 10.dp)) {
            // The first matching branch wins. For example, isLoading with an error set still shows
            // only the spinner, and an error shows even when isSearching is false.
            when {
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }

                state.error != null -> Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The fallback to an empty string is needed because state is a delegated
                    // property, so the null check in the when branch does not smart-cast
                    // state.error.
                    Text(state.error ?: "", color = MaterialTheme.colorScheme.error, fontSize = 15.sp)
                    // Retry refreshes the settings first and then repeats the search for the
                    // current query.
                    Button(
                        onClick = {
                            viewModel.refreshSettings()
                            viewModel.search()
                        },
                        modifier = Modifier.padding(top = 12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) {
                        Text("إعادة المحاولة", color = MaterialTheme.colorScheme.onPrimary)
                    }
                }

                // Before any search has run, the body shows recent queries; picking one searches
                // it through runSearch, the same as a suggestion.
                !state.isSearching -> SearchHistory(
                    history = state.searchHistory,
                    onPick = runSearch,
                    onClear = { viewModel.clearHistory() }
                )

                state.noResults -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("لا توجد نتائج", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                }

                else -> Column(modifier = Modifier.fillMaxSize()) {
                    // The tab counts are the sizes of the lists loaded so far, so the product
                    // count grows as more pages arrive.
                    TabRow(
                        selectedTabIndex = state.selectedTabIndex,
                        containerColor = MaterialTheme.colorScheme.surface,
                        contentColor = MaterialTheme.colorScheme.primary
                    ) {
                        Tab(
                            selected = state.selectedTabIndex == 0,
                            onClick = { viewModel.selectTab(0) },
                            text = { Text("المنتجات (${state.products.size})") }
                        )
                        Tab(
                            selected = state.selectedTabIndex == 1,
                            onClick = { viewModel.selectTab(1) },
                            text = { Text("المتاجر (${state.stores.size})") }
                        )
                    }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Index 0 shows products, and any other index shows stores.
                        if (state.selectedTabIndex == 0) {
                            items(state.products) { product ->
                                ProductResultRow(product = product, onClick = { onProductClick(product.storeId, product.id) })
                            }
                            // Reaching the end of the products asks for the next page.
                            if (state.hasMoreResults && state.products.isNotEmpty()) {
                                item {
                                    // Keyed on the product count, so the request fires when the
                                    // footer first composes and again whenever the count changes
                                    // while it stays visible. For example, with 20 products the
                                    // footer loads more; if 20 more arrive, the size becomes 40
                                    // and the effect runs again. A page that adds nothing leaves
                                    // the key unchanged, so no further request is made.
                                    LaunchedEffect(state.products.size) { viewModel.loadMoreResults() }
                                    Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(24.dp),
                                            color = MaterialTheme.colorScheme.primary,
                                            strokeWidth = 2.dp
                                        )
                                    }
                                }
                            }
                        } else {
                            // Store results have no footer item, so only the products tab triggers
                            // loadMoreResults.
                            items(state.stores) { store ->
                                StoreRow(store = store, onClick = { onStoreClick(store.id) })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns without composing anything when the history is empty, so the body area then stays blank.
 */
@Composable
private fun SearchHistory(history: List<String>, onPick: (String) -> Unit, onClear: () -> Unit) {
    if (history.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("🕘 عمليات البحث الأخيرة", color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp, fontWeight = FontWeight.Bold)
            TextButton(onClick = onClear) {
                Text("مسح السجل", color = MaterialTheme.colorScheme.error)
            }
        }
        // Each entry is shown as stored and passed unchanged to onPick.
        history.forEach { entry ->
            Text(
                entry,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onPick(entry) }
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp
            )
        }
    }
}

@Composable
private fun ProductResultRow(product: Product, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The surfaceVariant background fills the 60.dp square whenever the image has not been
        // drawn.
        AsyncImage(
            model = product.imageUrl,
            contentDescription = product.name,
            modifier = Modifier
                .size(60.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop
        )
        // The weight gives the name column all the space left after the image and the price, and
        // the name is cut to one line with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(product.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp,
                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The store line appears only when the product carries a store name.
            product.storeName?.let {
                Text("🏪 $it", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 12.sp)
            }
        }
        // The price text comes from shownPrice, which is given the raw price and the product's
        // currency symbol.
        Text(shownPrice(product.price, product.currencySymbol), color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
