package com.jalnora.jaramana.ui

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.app
import com.jalnora.jaramana.clearPrefs
import com.jalnora.jaramana.data.model.CartItem
import com.jalnora.jaramana.graph
import com.jalnora.jaramana.launchApp
import com.jalnora.jaramana.scrollTo
import com.jalnora.jaramana.utils.CartManager
import com.jalnora.jaramana.waitFor
import com.jalnora.jaramana.waitForText
import com.jalnora.jaramana.waitUntil
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    @get:Rule val server = StandInServer()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Clicks the single matching node with no wait or scroll; it fails if the node is missing or
     * matched twice.
     */
    private fun tap(matcher: SemanticsMatcher) = compose.onNode(matcher).performClick()
    private fun tapText(text: String) = tap(hasText(text))
    /**
     * Counts matches without asserting, so it can test for absence as well as presence.
     */
    private fun exists(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    /**
     * Top edge of the first match in root coordinates, used to compare vertical order on screen.
     */
    private fun top(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).onFirst().fetchSemanticsNode().boundsInRoot.top
    /**
     * Tells the vertical store list apart from the horizontal chip row by which scroll axis range
     * they define.
     */
    private val vertical = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    private val horizontal = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
    /**
     * The file the cart is persisted to; tests poll it because it is written in the background.
     */
    private val cartFile get() = File(app.filesDir, "cart_items.json")

    /** Adds the product of a product page to the cart with its own button. */
    private fun addFromProductPage(storeId: Int, productId: Int, name: String) = launchApp("jaramana://product/$storeId/$productId").also {
        compose.waitForText(name)
        compose.scrollTo(hasText("🛒 أضف إلى السلة")).performClick()
    }

    @Test
    fun aStoreShowsItsSectionsProductsAndTakesARating() {
        clearPrefs()
        launchApp("jaramana://store/1")
        // The store opens with its existing two ratings.
        compose.waitForText("⭐ 4.5 (2 تقييم)")
        // The store's vertical list, kept so it can be scrolled back to the top later.
        val list = compose.onNode(hasScrollToNodeAction() and vertical)

        // The star buttons are reached by content description; this gives the store one star.
        compose.scrollTo(hasContentDescription("تقييم 1 من 5")).performClick()
        // The rating is posted in the background, so the test waits for store 1's third row.
        waitUntil { server.api.rows("ratings").count { (it["store_id"] as Number).toInt() == 1 } == 3 }
        // The expected average is recomputed from the server rows and formatted with Locale.US, so
        // it uses a dot decimal like the screen.
        val average = server.api.rows("ratings").filter { (it["store_id"] as Number).toInt() == 1 }
            .map { (it["rating"] as Number).toDouble() }.average()
        list.performScrollToIndex(0)
        compose.waitForText("⭐ ${String.format(Locale.US, "%.1f", average)} (3 تقييم)")
        // Once rated, the rating prompt is gone from the page.
        assertTrue(!exists(hasText("قيّم المتجر")))
        // The user's own rating of 1 is also kept locally, per store.
        assertEquals(1, runBlocking { graph.prefs.getStoreRating(1) })

        // A section chip takes the list to that section's header, its products under it.
        list.performScrollToNode(hasAnyDescendant(hasContentDescription("قسم مشروبات")))
        compose.onNode(hasScrollToNodeAction() and horizontal and hasAnyDescendant(hasContentDescription("قسم مشروبات")))
            .performScrollToNode(hasContentDescription("قسم منظفات"))
        tap(hasContentDescription("قسم منظفات"))
        // The chip carries the same text but is clickable, so only the non-clickable node is the
        // section header.
        val header = hasText("منظفات") and !hasClickAction()
        compose.waitFor(header)
        // The scroll animates, so the test waits until the header reaches the top before comparing
        // it with its products.
        waitUntil { top(header) < 100f }
        assertTrue(top(header) < top(hasText("مسحوق غسيل 3 كغ")))
        assertTrue(top(header) < top(hasText("سائل جلي بالليمون")))
        // A section with no products has a chip but no header.
        assertTrue(!exists(hasText("مخبوزات") and !hasClickAction()))
    }

    @Test
    fun aProductShowsItsImagesAndPriceAndGoesToTheCart() {
        clearPrefs()
        // Clearing first makes the single() below the only line in the cart.
        CartManager.clear()
        addFromProductPage(1, 1, "زيت زيتون بكر 1 لتر")
        // Back up the page from its add button to the gallery.
        compose.scrollTo(hasContentDescription("صورة المنتج"))
        assertTrue(exists(hasContentDescription("صورة 1")) && exists(hasContentDescription("صورة 2")))
        assertTrue(exists(hasText("6.50 $")))
        // Adding shows a confirmation toast.
        assertEquals("تمت الإضافة إلى السلة", ShadowToast.getTextOfLatestToast())

        val item = CartManager.items.value.single()
        // The cart line copies the product and its store's details, so checkout needs no further
        // lookup.
        assertEquals(listOf(1, 1, 6.5, "$", "سوبرماركت الروضة", "963944111001", "جرمانا، شارع الروضة، قرب المدرسة"),
            listOf(item.productId, item.storeId, item.price, item.currencySymbol, item.storeName, item.storeWhatsapp, item.storeAddress))
        // Adding the same product again raises its quantity instead of adding a second line.
        compose.scrollTo(hasText("🛒 أضف إلى السلة")).performClick()
        assertEquals(2, CartManager.items.value.single().quantity)
        // The cart icon's badge shows the new quantity.
        compose.waitFor(hasContentDescription("السلة") and hasText("2"))
    }

    @Test
    fun quantitiesAndTotalsChangeAndTheCartSurvivesARestart() {
        clearPrefs()
        CartManager.clear()
        // The bread page is closed once its item is in the cart; the wait makes sure the file
        // already holds it before the next page opens.
        addFromProductPage(2, 9, "خبز عربي").close()
        waitUntil { cartFile.exists() && cartFile.readText().contains("خبز عربي") }
        // This scenario stays open until the restart below.
        val second = addFromProductPage(1, 1, "زيت زيتون بكر 1 لتر")
        tap(hasContentDescription("السلة"))
        compose.waitForText("المجموع:")
        // The bread line is priced in its own currency.
        assertTrue(exists(hasText("خبز عربي")) && exists(hasText("2500 ل.س")))

        // The oil line is the second: one more oil, the bread deleted, one less oil.
        compose.onAllNodes(hasContentDescription("زيادة الكمية"))[1].performClick()
        // Two oils at 6.50 give 13.
        compose.waitForText("13 $")
        // Index 0 is the bread line, the first added.
        compose.onAllNodes(hasContentDescription("حذف من السلة"))[0].performClick()
        waitUntil { !exists(hasText("خبز عربي")) }
        assertTrue(!exists(hasText("2500 ل.س")))
        // With the bread gone, only one decrease button is left, so the plain matcher is unique.
        tap(hasContentDescription("إنقاص الكمية"))
        waitUntil { !exists(hasText("13 $")) }
        assertEquals(2, compose.onAllNodes(hasText("6.50 $")).fetchSemanticsNodes().size) // line and total

        // A restart: the process's list is gone, the next activity reads the file again.
        waitUntil { cartFile.readText().let { !it.contains("خبز") && it.contains("\"quantity\":1") } }
        // Emptying the private list through reflection leaves only the file to restore the cart
        // from.
        @Suppress("UNCHECKED_CAST")
        (CartManager::class.java.getDeclaredField("_items").apply { isAccessible = true }
            .get(null) as MutableStateFlow<List<CartItem>>).value = emptyList()
        // The old activity is closed, so the new launch has to rebuild the cart from the file.
        second.close()
        launchApp()
        // The cart label carries the restored line count.
        compose.waitForText("السلة (1)")
        tapText("السلة (1)")
        compose.waitForText("زيت زيتون بكر 1 لتر")
        assertEquals(2, compose.onAllNodes(hasText("6.50 $")).fetchSemanticsNodes().size)
    }

    @Test
    fun aDeliveryOrderGoesToWhatsAppIsArchivedAndEmptiesTheCart() {
        clearPrefs()
        // Set on the server before launch, so the checkout reads this delivery number.
        server.api.setSetting("delivery_whatsapp_jaramana", "+963944000103") // the '+' survives the route
        CartManager.clear()
        addFromProductPage(1, 1, "زيت زيتون بكر 1 لتر")
        tap(hasContentDescription("السلة"))
        // The continue button may start disabled, so the test waits for it to become enabled
        // before tapping.
        compose.waitFor(hasText("متابعة إلى التوصيل") and isEnabled())
        tapText("متابعة إلى التوصيل")
        compose.waitForText("🚚 تفاصيل التوصيل")

        // A blank address (then a blank phone) is refused and nothing is opened.
        val send = { compose.onNode(hasText("إرسال الطلب عبر واتساب")).performScrollTo().performClick() }
        // With both fields blank, the address error shows first.
        send()
        compose.waitForText("العنوان مطلوب")
        // Fields are taken by order: address, then phone.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performScrollTo().performClick()
        fields[0].performTextInput("جرمانا، ساحة السيوف")
        send()
        compose.waitForText("رقم الهاتف مطلوب")
        // None of the refused sends started any activity.
        assertNull(shadowOf(app).nextStartedActivity)
        fields[1].performScrollTo().performClick()
        fields[1].performTextInput("0999111222")
        send()

        // The third send, with both fields filled, opens the WhatsApp link.
        val wa = shadowOf(app).nextStartedActivity.data!!
        // Scheme, host and path are joined to check that the number, including its '+', reached
        // the link.
        assertEquals("https://wa.me/+963944000103", "${wa.scheme}://${wa.host}${wa.path}")
        // The order text travels as the decoded text= query parameter.
        val message = Uri.decode(wa.encodedQuery!!.removePrefix("text="))
        listOf("🏪 سوبرماركت الروضة — جرمانا، شارع الروضة، قرب المدرسة", "• زيت زيتون بكر 1 لتر × 1 — 6.50 $",
            "📍 العنوان: جرمانا، ساحة السيوف", "📞 الهاتف / واتساب: 0999111222")
            .forEach { assertTrue(it, message.contains(it)) }

        // Back from WhatsApp, the app asks whether the order went out.
        compose.waitForText("هل تم إرسال الطلب؟")
        tapText("تم الإرسال")
        // Confirming returns to the home screen.
        compose.waitForText("الأقسام")
        waitUntil { server.api.rows("delivery_orders").isNotEmpty() }
        val order = server.api.rows("delivery_orders").single()
        // The archived order keeps exactly the text that was sent.
        assertEquals(message, order["message_text"])
        // Totals are split by currency: a dollar-only cart gives 6.5 USD and 0.0 in the other
        // column.
        assertEquals(listOf("جرمانا، ساحة السيوف", "0999111222", 6.5, 0.0),
            listOf(order["address"], order["phone"], order["total_usd"], order["total_syr"]))
        assertTrue((order["items_json"] as String).contains("زيت زيتون بكر 1 لتر"))
        // A confirmed order empties the cart.
        assertTrue(CartManager.items.value.isEmpty())
    }
}
