package com.jalnora.jaramana.ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.app
import com.jalnora.jaramana.clearPrefs
import com.jalnora.jaramana.di.AppModule
import com.jalnora.jaramana.di.RadioState
import com.jalnora.jaramana.graph
import com.jalnora.jaramana.launchApp
import com.jalnora.jaramana.scrollTo
import com.jalnora.jaramana.ui.screens.home.HomeViewModel
import com.jalnora.jaramana.ui.screens.home.RadioEntryPoint
import com.jalnora.jaramana.ui.screens.offers.OffersViewModel
import com.jalnora.jaramana.ui.screens.search.SearchViewModel
import com.jalnora.jaramana.waitFor
import com.jalnora.jaramana.waitForText
import com.jalnora.jaramana.waitUntil
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @get:Rule val server = StandInServer()
    @get:Rule val compose = createEmptyComposeRule()

    private fun clickText(text: String) = compose.onNode(hasText(text)).performClick()
    private fun homeList() = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
    private fun exists(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** Titles of the given rows as they stand on screen, top first (only the composed ones). */
    private fun onScreenOrder(titles: List<String>) = titles
        .filter { exists(hasContentDescription(it)) }
        .sortedBy { compose.onAllNodes(hasContentDescription(it)).onFirst().fetchSemanticsNode().boundsInRoot.top }

    @Test
    fun homeShowsTheServersSectionsAndTheCachedStoresWhenTheServerIsDown() {
        clearPrefs()
        server.api.setSetting("currency_symbol", "ل.س")
        val first = launchApp()
        compose.waitForText("الأقسام")
        homeList().performScrollToNode(hasText("الأقسام"))
        compose.onNode(hasText("🥖 مخابز وحلويات")).assertExists()
        homeList().performScrollToNode(hasText("⭐ متاجر مميزة"))
        compose.onNode(hasContentDescription("ألبسة النسيم")).assertExists()
        homeList().performScrollToNode(hasText("🏷️ العروض"))
        compose.onNode(hasContentDescription("هاتف مع شاحن هدية")).assertExists()
        homeList().performScrollToNode(hasText("مخبز البلدية"))

        // The loader caches what it fetched; then the server goes away and the app starts again.
        val dao = graph.database.storeDao()
        waitUntil { runBlocking { dao.getFeaturedStores() }.map { it.id }.toSet() == setOf(1, 3) }
        first.close()
        server.api.stop()
        launchApp()
        compose.waitFor(hasContentDescription("سوبرماركت الروضة"))
        compose.waitFor(hasContentDescription("ألبسة النسيم"))
        assertTrue(!exists(hasText("تعذّر الاتصال", substring = true)))
        // A cached offer has no currency of its own: the saved symbol, before the price.
        compose.scrollTo(hasText("ل.س 30000")).assertExists()
    }

    @Test
    fun theDarkModeToggleIsSaved() {
        clearPrefs()
        launchApp()
        compose.waitForText("الأقسام")
        clickText("الوضع الليلي")
        compose.waitForText("الوضع النهاري")
        assertTrue(runBlocking { graph.prefs.isDarkMode.first() })
        clickText("الوضع النهاري")
        compose.waitForText("الوضع الليلي")
        assertEquals(false, runBlocking { graph.prefs.isDarkMode.first() })
    }

    @Test
    fun aStationPlaysFromHome() {
        clearPrefs()
        launchApp().use {
            compose.waitForText("الأقسام")
            val radio = EntryPointAccessors.fromApplication(app, RadioEntryPoint::class.java).radioController()
            compose.scrollTo(hasContentDescription("تشغيل الراديو")).performClick()
            // ExoPlayer gets ready while the main looper runs with real time passing.
            compose.waitUntil(10_000) {
                Thread.sleep(5)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
                radio.state.value == RadioState.PLAYING
            }
            compose.waitForText("قيد التشغيل")
            assertEquals(server.api.baseUrl() + "radio/1.wav", radio.currentUrl)
            // Another station chosen while one plays takes over.
            clickText("نغم الشام")
            waitUntil { radio.currentUrl == server.api.baseUrl() + "radio/2.wav" }
            compose.onNode(hasContentDescription("إيقاف الراديو")).performClick()
            compose.waitFor(hasContentDescription("تشغيل الراديو"))
            assertEquals(RadioState.STOPPED, radio.state.value)
        }
    }

    @Test
    fun theOffersFilterNarrowsAndSortsAndAnOfferOpensItsProduct() {
        clearPrefs()
        // The store adds an offer without an old price (no discount), through the app's own API.
        runBlocking {
            val token = (graph.api.loginStore(mapOf("username" to "rawda", "password" to "rawda123"))
                .body()!!["data"] as Map<*, *>)["token"]
            assertTrue(graph.api.addOffer(1, "Bearer $token", mapOf("title" to "عرض بلا خصم", "price_after" to 3.0, "product_id" to 2)).isSuccessful)
        }
        launchApp()
        compose.waitForText("الأقسام")
        clickText("العروض")
        compose.waitFor(hasContentDescription("عرض بلا خصم"))
        val titles = server.api.rows("offers").map { it["title"] as String }

        clickText("الخصومات")
        compose.waitFor(hasContentDescription("تخفيض القمصان"))
        // Only discounted offers, the largest discount (24 -> 18) first.
        assertTrue(!exists(hasContentDescription("عرض بلا خصم")))
        assertEquals("تخفيض القمصان", onScreenOrder(titles).first())

        clickText("الأحدث")
        compose.waitFor(hasContentDescription("عرض بلا خصم"))
        assertEquals("عرض بلا خصم", onScreenOrder(titles).first())

        clickText("الكل")
        compose.scrollTo(hasContentDescription("عرض زيت الزيتون")).performClick()
        compose.waitForText("زيت زيتون بكر 1 لتر")
        compose.waitForText("تفاصيل المنتج")
        // Each loaded offer was counted as viewed from the offers screen.
        waitUntil { server.api.rows("events").count { it["type"] == "offer_view" && it["source"] == "offers_screen" } == titles.size }
    }

    @Test
    fun aSearchShowsProductsAndStoresAndKeepsTheQueryAndABlankQuerySearchesNothing() {
        clearPrefs()
        val scenario = launchApp()
        compose.waitForText("الأقسام")
        clickText("بحث")
        val field = compose.onAllNodes(hasSetTextAction()).onFirst()
        compose.waitFor(hasSetTextAction())
        field.performClick()
        field.performTextInput("خبز")
        field.performImeAction()
        compose.waitForText("المنتجات (1)")
        compose.waitFor(hasContentDescription("خبز عربي"))
        clickText("المتاجر (1)")
        compose.waitFor(hasContentDescription("مخبز البلدية"))
        waitUntil { runBlocking { graph.prefs.getSearchHistory() } == listOf("خبز") }

        // A blank query sends nothing: the screen goes back to the history, which stays as it was.
        field.performTextReplacement("   ")
        field.performImeAction()
        compose.waitForText("عمليات البحث الأخيرة")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(!exists(hasText("المنتجات", substring = true)))
        assertEquals(listOf("خبز"), runBlocking { graph.prefs.getSearchHistory() })
        scenario.close() // its focused field would keep a later test's Compose busy
    }

    @Test
    fun aCategoryChipOnHomeShowsItsSearch() {
        clearPrefs()
        launchApp()
        compose.waitForText("الأقسام")
        // A name with a space reaches the search as it is (it went through the route's query).
        homeList().performScrollToNode(hasAnyDescendant(hasText("🥖 مخابز وحلويات")))
        clickText("🥖 مخابز وحلويات")
        compose.waitForText("القسم: مخابز وحلويات")
        // The category's products (one is hidden) and the store that holds them.
        compose.waitForText("المنتجات (2)")
        compose.waitForText("المتاجر (1)")
        compose.onNode(hasContentDescription("رجوع")).performClick()
        compose.waitForText("الأقسام")
        homeList().performScrollToNode(hasAnyDescendant(hasText("🛒 سوبرماركت")))
        clickText("🛒 سوبرماركت")
        compose.waitForText("القسم: سوبرماركت")
        compose.waitForText("المنتجات (7)")
        compose.waitForText("المتاجر (1)")
        clickText("المتاجر (1)")
        compose.waitFor(hasContentDescription("سوبرماركت الروضة"))
    }

    @Test
    fun offersShowARefusalAndHomeAsksForEachStorePageOnce() {
        clearPrefs()
        server.api.failNext("GET offers", 403)
        val offers = OffersViewModel(graph.api)
        waitUntil { !offers.state.value.isLoading }
        assertEquals("تعذّر تحميل العروض", offers.state.value.error)

        // Two scroll ends before the next page came: one request, so no store is listed twice.
        val home = HomeViewModel(graph.api, AppModule.provideStoreDao(graph.database), AppModule.provideCategoryDao(graph.database),
            AppModule.provideOfferDao(graph.database), graph.prefs)
        home.loadMoreStores()
        home.loadMoreStores()
        waitUntil { server.api.calls().any { it.startsWith("GET stores ") && "page=2" in it } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(1, server.api.calls().count { it.startsWith("GET stores ") && "page=2" in it })
    }

    @Test
    fun searchPagesKeepTheFirstPagesFiltersAndACategoryStartsItsOwnPaging() {
        clearPrefs()
        runBlocking {
            val token = (graph.api.loginStore(mapOf("username" to "rawda", "password" to "rawda123")).body()!!["data"] as Map<*, *>)["token"]
            repeat(21) { graph.api.addProduct(1, "Bearer $token", mapOf("name" to "صنف $it", "price" to 1.0, "category_id" to 1)) }
            graph.prefs.saveUserProfile("", "جرمانا", "", "شارع الروضة")
        }
        val search = SearchViewModel(graph.api, graph.prefs)
        fun settled() = waitUntil { with(search.state.value) { !isLoading && !isLoadingMore } }

        search.onQueryChange("صنف") // as the screen's search does
        search.search("صنف")
        settled()
        search.loadMoreResults()
        settled()
        assertEquals(21, search.state.value.products.size)
        // Page 2 came from the same street as page 1.
        assertTrue(server.api.calls().single { it.startsWith("GET search ") && "page=2" in it }.contains("street=شارع الروضة"))

        // The category's 28 products (one of the seed's is hidden) on two pages, after text paging.
        search.searchByCategory(1, "سوبرماركت")
        settled()
        search.loadMoreResults()
        settled()
        assertEquals(28, search.state.value.products.size)
        // The text search saved its query on the main thread: that ends here, not in a later test.
        waitUntil { runBlocking { graph.prefs.getSearchHistory() } == listOf("صنف") }
    }

    @Test
    fun aReplacedSearchShowsNoErrorAndALateSuggestionIsDropped() {
        clearPrefs()
        val search = SearchViewModel(graph.api, graph.prefs)
        search.search("زيت")
        search.search("خبز")
        waitUntil { search.state.value.products.map { it.name } == listOf("خبز عربي") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(null, search.state.value.error)

        // The first query's suggestions come after the user typed another one.
        server.api.delayNext("GET search/suggestions", 1_000)
        search.onQueryChange("زيت")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) // the typing pause
        waitUntil { server.api.calls().any { it.startsWith("GET search/suggestions ") && "زيت" in it } }
        search.onQueryChange("كعك")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        waitUntil { search.state.value.suggestions == listOf("كعك بالسمسم") }
        Thread.sleep(1_200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("كعك بالسمسم"), search.state.value.suggestions)
        // The typed query's search saves it on the main thread: that ends here, not in a later test.
        waitUntil { runBlocking { graph.prefs.getSearchHistory() }.firstOrNull() == "كعك" }
    }
}
