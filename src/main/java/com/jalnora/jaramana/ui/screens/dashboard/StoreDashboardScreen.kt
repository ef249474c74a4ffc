/*
 * Hosts the store dashboard. It collects the view model's state and derives the brand colour from
 * the store, falling back to the theme primary. It shows a header, timed message banners, a
 * scrollable tab row and the body of the selected tab. Tabs change only through
 * viewModel.selectTab; the state's selectedTab picks what is drawn. Until a store is loaded the
 * body shows a spinner or a retry button instead of any tab. The store, brand colour and shared
 * view models are handed down to each tab composable.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.ui.theme.ThemeColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Tab titles, in selectedTab order. */
private val dashboardTabs = listOf("نظرة عامة", "المنتجات", "العروض", "الترويج", "الإعدادات", "الإحصائيات")

/**
 * The store owner's dashboard: a tab row over the overview, products, offers, promotions, settings
 * and analytics (analytics has no route of its own). Logging out
 * clears the store session and goes home, like the home button; back returns to the previous
 * screen.
 */
@Composable
fun StoreDashboardScreen(
    onNavigateBack: () -> Unit,
    onNavigateHome: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel(),
    analyticsViewModel: AnalyticsViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // One PreferencesManager is created per composition of this screen. It serves both the
    // WhatsApp support flow and the logout.
    val prefs = remember { PreferencesManager(context) }
    val scope = rememberCoroutineScope()
    // The value is null until the first emission; the overview tab receives the State itself, so
    // it reads later values as they arrive.
    val supportState = prefs.storesSupportWhatsapp.collectAsState(initial = null)
    val store = state.store
    // parseColor throws on text it cannot read, and runCatching turns that into null. For example
    // "#FF5722" parses, while "12345" falls back to the theme primary, as does a store with no
    // colour.
    val brandColor = store?.brandColor
        ?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() }
        ?: MaterialTheme.colorScheme.primary

    // A message stays a few seconds, or until tapped, then clearMessages removes it.
    LaunchedEffect(state.error, state.successMessage) {
        // A new error or success message restarts the effect, which cancels the pending delay, so
        // each message gets the full 4000 ms. Once both are cleared the effect reruns and does
        // nothing.
        if (state.error != null || state.successMessage != null) {
            delay(4000)
            viewModel.clearMessages()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع",
                    tint = MaterialTheme.colorScheme.onSurface)
            }
            // The title falls back from the loaded store's name, to state.storeName when it is not
            // blank, to the fixed dashboard label.
            Text(
                store?.name ?: state.storeName.ifBlank { "لوحة التحكم" },
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            IconButton(onClick = onNavigateHome) {
                Icon(Icons.Default.Home, contentDescription = "الصفحة الرئيسية",
                    tint = MaterialTheme.colorScheme.onSurface)
            }
            // clearStoreSession runs first and navigation waits for it. The scope belongs to this
            // composition, so leaving the screen cancels a logout still in progress.
            TextButton(onClick = {
                scope.launch {
                    prefs.clearStoreSession()
                    onNavigateHome()
                }
            }) { Text("تسجيل الخروج", color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
        }

        // The error and success banners are independent, so both can show at once, and tapping
        // either one clears both messages.
        state.error?.let { MessageBanner(it, isError = true) { viewModel.clearMessages() } }
        state.successMessage?.let { MessageBanner(it, isError = false) { viewModel.clearMessages() } }

        // coerceIn keeps the index passed to the row inside 0..5, for example -1 becomes 0. Each
        // Tab still compares the raw selectedTab.
        ScrollableTabRow(
            selectedTabIndex = state.selectedTab.coerceIn(0, dashboardTabs.size - 1),
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = brandColor,
            edgePadding = 8.dp
        ) {
            dashboardTabs.forEachIndexed { index, title ->
                Tab(
                    selected = state.selectedTab == index,
                    onClick = { viewModel.selectTab(index) },
                    text = { Text(title, fontSize = 13.sp) }
                )
            }
        }

        // weight(1f) gives the tab body all the height left under the header, the banners and the
        // tab row.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // With no store, the body shows a spinner while loading and a retry that calls
            // loadDashboard otherwise. No tab is drawn in either case.
            if (store == null) {
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = brandColor)
                } else {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text("تعذّر تحميل بيانات المتجر", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Button(onClick = { viewModel.loadDashboard() }) { Text("إعادة المحاولة") }
                    }
                }
            } else {
                // Index 0 and any unlisted index fall to the overview. The settings tab receives
                // the local non-null store.
                when (state.selectedTab) {
                    1 -> DashboardProductsTab(viewModel, state, brandColor)
                    2 -> DashboardOffersTab(viewModel, state, brandColor)
                    3 -> DashboardPromotionsTab(viewModel, state, brandColor)
                    4 -> DashboardSettingsTab(viewModel, store, brandColor)
                    5 -> DashboardAnalyticsTab(state, brandColor, analyticsViewModel)
                    else -> DashboardOverviewTab(state, store, brandColor, supportState)
                }
            }
        }
    }
}

@Composable
private fun DashboardOverviewTab(
    state: DashboardState,
    store: Store,
    brandColor: Color,
    supportState: androidx.compose.runtime.State<String?>
) {
    val context = LocalContext.current
    // No end date, or one before today (yyyy-MM-dd compares as text), counts as expired.
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    // take(10) drops any time part, so an end date equal to today gives equal strings, and equal
    // strings are not less, so that store is not expired.
    val expired = store.subscriptionEnd.let { it == null || it.take(10) < today }
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { StoreHeaderItem(store, brandColor) }
        // The helper objects are constructed and then invoked inside their item, with the store
        // and context they need.
        item { with(StatsRowItem(state, store, brandColor)) { invoke() } }
        item { DashboardHomeTabSubscriptionItem(store, expired, brandColor, supportState, context) }
        item { with(ShareButtonItem(brandColor, store, context)) { invoke() } }
        item { BrandCardItem(brandColor) }
    }
}

/** Error (red) or success (green) line under the header; a tap clears it. */
@Composable
private fun MessageBanner(text: String, isError: Boolean, onDismiss: () -> Unit) {
    // The first padding is an outer margin; clip and background then round the tinted area.
    // Clickable comes after them, so the whole tinted area is tappable, and the inner padding sits
    // inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (isError) ThemeColors.errorContainer else ThemeColors.successContainer)
            .clickable { onDismiss() }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text,
            modifier = Modifier.weight(1f),
            color = if (isError) MaterialTheme.colorScheme.error else ThemeColors.success,
            fontSize = 13.sp
        )
        // The icon has no click handler of its own; taps on it reach the row's clickable and
        // dismiss the message.
        Icon(Icons.Default.Close, contentDescription = "إغلاق الرسالة",
            tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Placeholder and clear icon of the products tab's SearchFieldItem. */
object ProductSearchFieldParts {
    @Composable
    fun SearchHintText() {
        Text("ابحث عن منتج...", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }

    @Composable
    fun ClearSearchIcon(searchQuery: MutableState<String>) {
        // The clear button empties the same query state the search field edits.
        IconButton(onClick = { searchQuery.value = "" }) {
            Icon(Icons.Default.Close, contentDescription = "مسح البحث",
                tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
