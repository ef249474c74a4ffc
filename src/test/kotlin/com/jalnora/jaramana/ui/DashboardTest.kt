/*
 * Drives the store owner's dashboard end to end under Robolectric. Each UI test logs in through
 * the app's own API client, saves the session, launches MainActivity and walks to the dashboard,
 * then acts on the screen and checks both what it shows and the rows held by the StandInServer
 * rule. The helpers wrap Compose lookups in polling: find scrolls lazy lists until a matcher hits,
 * and until re-idles Compose before each check of server state. The scenario field carries the
 * launched activity to close(). The last test calls AnalyticsViewModel directly, with no UI, so it
 * can control the order of two overlapping replies.
 */
package com.jalnora.jaramana.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.jalnora.jaramana.MainActivity
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.app
import com.jalnora.jaramana.clearPrefs
import com.jalnora.jaramana.graph
import com.jalnora.jaramana.launchApp
import com.jalnora.jaramana.scrollTo
import com.jalnora.jaramana.ui.screens.dashboard.AnalyticsViewModel
import com.jalnora.jaramana.waitFor
import com.jalnora.jaramana.waitForText
import com.jalnora.jaramana.waitUntil
import java.io.File
import java.time.LocalDate
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The store owner's dashboard (J23-J29), logged in with a seed store, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @get:Rule val server = StandInServer()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Set by openDashboard before its setup lambda runs, so setup blocks can send "Bearer $token"
     * calls as the logged-in store.
     */
    private lateinit var token: String
    /**
     * Null until openDashboard runs; close() then skips it, which covers the last test, which
     * never launches the activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** A composition left running would keep the next test's Compose from ever being idle. */
    @After fun close() { scenario?.close() }

    /** Logs in through the app's API, saves the session, launches and opens the dashboard as a user does. */
    private fun openDashboard(user: String, setup: () -> Unit = {}): ActivityScenario<MainActivity> {
        // Cleared first so the session saved below is the only one the launched app can find.
        clearPrefs()
        runBlocking {
            // The !! and the casts fail the test right here if the login is refused or the reply
            // has another shape.
            val d = graph.api.loginStore(mapOf("username" to user, "password" to "${user}123")).body()!!["data"] as Map<*, *>
            token = d["token"] as String
            // store_id is read as Number and converted with toInt(), so it works whether the JSON
            // parser produced an Int or a Double.
            graph.prefs.saveStoreSession(token, (d["store_id"] as Number).toInt(), d["store_name"] as String)
        }
        // Runs after login but before launch, so any server change it makes is already there when
        // the dashboard first loads.
        setup()
        val scenario = launchApp().also { this.scenario = it }
        compose.waitFor(hasText("حسابي") and hasClickAction())
        compose.onNode(hasText("حسابي") and hasClickAction()).performClick()
        click("لوحة تحكم المتجر")
        // Returns only once the overview tab's title is shown, so callers start from a loaded
        // dashboard.
        compose.waitForText("نظرة عامة")
        return scenario
    }

    /** Waits, scrolling the lazy lists, until a node matches, and returns the first. */
    private fun find(m: SemanticsMatcher): SemanticsNodeInteraction {
        // Lazy lists compose only their visible items, so each poll first asks scrollTo to bring a
        // match into the tree, and then counts matches. The wait gives up after 15 seconds.
        waitUntil(15_000) { compose.scrollTo(m); compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // Takes the first match because a text can appear more than once, for example a form chip
        // and a filter chip with the same name.
        return compose.onAllNodes(m).onFirst()
    }
    private fun click(text: String) = click(hasText(text) and hasClickAction())
    private fun click(m: SemanticsMatcher) = find(m).performClick()
    /** The first such button in the tree: the top row's, once the list shows it. */
    private fun firstClick(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performScrollTo().performClick()
    /**
     * Sends the OnClick semantics action directly instead of a touch gesture at the node's
     * position.
     */
    private fun tab(title: String) = find(hasText(title) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
    /**
     * Finds a text field by its label text and replaces everything in it, so earlier content never
     * stays in front of the new text.
     */
    private fun type(label: String, text: String) = find(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    /**
     * Narrows a server table to one store, by default store 1, comparing store_id as Int whatever
     * numeric type it came in.
     */
    private fun rows(table: String, storeId: Int = 1) = server.api.rows(table).filter { (it["store_id"] as Number).toInt() == storeId }
    private fun store1() = server.api.rows("stores").first { (it["id"] as Number).toInt() == 1 }
    /**
     * Idles Compose on each poll so the coroutines started by the last click can run and reach the
     * server before the condition is read again.
     */
    private fun until(condition: () -> Boolean) = waitUntil { compose.waitForIdle(); condition() }
    private fun gone(m: SemanticsMatcher) = until { compose.onAllNodes(m).fetchSemanticsNodes().isEmpty() }

    /** The figure a StatCard shows above [label] (the card's texts sit side by side in the tree). */
    private fun figure(label: String): String? {
        // The label's siblings under one parent, each reduced to its joined text. The Text
        // property is a list, and a child with no text gives null.
        val texts = find(hasText(label)).fetchSemanticsNode().parent!!.children.map { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        // The figure is the text just before the label. For example, with texts ["7", "منتج"] the
        // label's index is 1, so index 0 gives "7". A missing label gives indexOf -1, so index -2,
        // and getOrNull returns null.
        return texts.getOrNull(texts.indexOf(label) - 1)
    }

    /** Answers the gallery picker the screen launched with a real image file. */
    private fun answerGallery(scenario: ActivityScenario<MainActivity>) {
        val file = File(app.cacheDir, "picked.png")
        // A real 40×30 PNG is written so the picked Uri points to an image that can actually be
        // decoded and uploaded.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        scenario.onActivity { a ->
            val request = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun theOverviewShowsTheStoreItsOpenStateAndCounts() {
        openDashboard("rawda") {
            // Every day is open from 00:00 to 23:59, so "open now" does not depend on when the
            // test runs.
            val allDay = JSONObject(listOf("sat", "sun", "mon", "tue", "wed", "thu", "fri").associateWith { "00:00-23:59" }).toString()
            runBlocking { graph.api.updateStore(1, "Bearer $token", mapOf("working_hours_json" to allDay)) }
        }
        find(hasText("✅ مفتوح الآن"))
        // Seven active products (the eighth is hidden) of a 200-product plan.
        compose.waitForText("سوبرماركت الروضة")
        assertEquals("7", figure("منتج"))
        assertEquals("7", figure("نشط"))
        // 7 of 200 is 3.5%, and the card is expected to show 3%.
        assertEquals("3%", figure("ممتلئ"))
        compose.onNode(hasText("/ 200")).assertExists()
    }

    @Test
    fun aProductIsAddedWithAnUploadedImageHiddenShownAndDeleted() {
        val scenario = openDashboard("rawda")
        tab("المنتجات")
        click("➕ إضافة منتج")
        type("اسم المنتج *", "لبنة بلدية")
        type("السعر *", "2.5")
        click("📷 إضافة صور")
        answerGallery(scenario)
        find(hasContentDescription("صورة 1"))
        click("حفظ المنتج")
        val row = hasContentDescription("إظهار المنتج لبنة بلدية")
        find(row)
        val added = rows("products").single { it["name"] == "لبنة بلدية" }
        // The stored URL under the server's uploads/ path shows that the picked file was uploaded,
        // not only shown.
        assertTrue(added["image_url"].toString(), (added["image_url"] as String).startsWith(server.api.baseUrl() + "uploads/"))
        // The single image is also the first entry of the images JSON array.
        assertEquals(added["image_url"], JSONArray(added["images"] as String).getString(0))
        val id = (added["id"] as Number).toInt()
        // Reads the product's is_active flag from the server, which returns it as a Number.
        fun active() = rows("products").single { (it["id"] as Number).toInt() == id }["is_active"].let { (it as Number).toInt() }

        // Delete hides it (newest first: the top row's button) and it leaves the list; among the
        // hidden ones its switch shows it again; delete for good removes it from the server.
        firstClick("حذف")
        // Waits for the server to record the hide before checking that the row has left the list.
        until { active() == 0 }
        gone(row)
        click("عرض المنتجات المخفية")
        // In the hidden list the product's switch is off, and clicking it should make the product
        // visible again.
        click(row and isOff())
        until { active() == 1 }
        find(row and isOn())
        firstClick("حذف نهائي")
        until { rows("products").none { (it["id"] as Number).toInt() == id } }
        gone(row)
    }

    @Test
    fun sectionsAreAddedRenamedAndDeletedButNotWhileTheyHoldProducts() {
        openDashboard("rawda")
        tab("المنتجات")
        click("➕ إضافة منتج")
        type("قسم جديد", "ألبان")
        click("➕ إضافة قسم")
        until { rows("sections").any { it["name"] == "ألبان" } }
        // The id is kept so the same row can be followed through the rename and the delete.
        val id = rows("sections").single { it["name"] == "ألبان" }["id"]
        // The form's chip comes before the filter's chip of the same name.
        click("ألبان")
        click("تعديل اسم القسم")
        type("اسم القسم الجديد", "ألبان وأجبان")
        click("حفظ اسم القسم")
        // Waits until the server holds the new name, so the delete below acts on the renamed
        // section.
        until { rows("sections").single { it["id"] == id }["name"] == "ألبان وأجبان" }
        click("حذف القسم")
        until { rows("sections").none { it["id"] == id } }

        // "مشروبات" still holds products: the server refuses and the screen says why.
        click("مشروبات")
        click("حذف القسم")
        compose.waitForText("⚠️ لا يمكن حذف قسم يحتوي منتجات")
        // The refused delete must leave the section on the server.
        assertTrue(rows("sections").any { it["name"] == "مشروبات" })
    }

    @Test
    fun anOfferIsAddedEditedAndDeleted() {
        openDashboard("rawda")
        tab("العروض")
        click("➕ إضافة عرض")
        type("عنوان العرض *", "عرض الحليب")
        type("السعر بعد *", "1.25")
        click("حفظ العرض")
        find(hasText("عرض الحليب"))
        val id = rows("offers").single { it["title"] == "عرض الحليب" }["id"]
        // Newest first: the new offer's buttons are the first ones.
        firstClick("تعديل العرض")
        type("عنوان العرض *", "عرض الحليب الكبير")
        click("حفظ العرض")
        // Looked up by id, so this checks that the offer was edited, not added again.
        until { rows("offers").single { it["id"] == id }["title"] == "عرض الحليب الكبير" }
        find(hasText("عرض الحليب الكبير"))
        firstClick("حذف العرض")
        until { rows("offers").none { it["id"] == id } }
        gone(hasText("عرض الحليب الكبير"))
    }

    @Test
    fun aProductPromotionGoesToReviewAndShowsAsPending() {
        openDashboard("rawda")
        tab("الترويج")
        click("📦 منتج محدد")
        click("اختر...")
        click("حمص معلب")
        type("عنوان الإشعار *", "حمص بسعر خاص")
        type("نص الرسالة *", "العلبة الثانية بنصف السعر")
        click("إرسال للمراجعة")
        until { rows("promotions").any { it["title"] == "حمص بسعر خاص" } }
        val p = rows("promotions").single { it["title"] == "حمص بسعر خاص" }
        // A new promotion starts as pending, with type product and the chosen product as its
        // target.
        assertEquals("pending", p["status"])
        assertEquals("product", p["type"])
        assertEquals(7, (p["target_id"] as Number).toInt())
        find(hasText("حمص بسعر خاص"))
        find(hasText("⏳ قيد المراجعة"))
    }

    @Test
    fun theBasicPlanStoreGetsTheServersRefusals() {
        // Store 2 has 3 of its 4 products; a fourth is added beforehand, and promotions are off.
        openDashboard("baladia") {
            // With this product the store reaches its product limit before the screen tries to add
            // one more.
            runBlocking { graph.api.addProduct(2, "Bearer $token", mapOf("name" to "صمون", "price" to 1.0)) }
        }
        tab("المنتجات")
        click("➕ إضافة منتج")
        type("اسم المنتج *", "كرواسان")
        type("السعر *", "1")
        click("حفظ المنتج")
        compose.waitForText("وصلت للحد الأقصى من المنتجات")
        // Still 4, so the refused product was never stored.
        assertEquals(4, rows("products", 2).size)

        tab("الترويج")
        type("عنوان الإشعار *", "خبز طازج")
        type("نص الرسالة *", "كل صباح")
        click("إرسال للمراجعة")
        compose.waitForText("ميزة الترويج غير مفعّلة — تواصل مع الإدارة")
        // The refused promotion created no row.
        assertTrue(rows("promotions", 2).isEmpty())
    }

    @Test
    fun settingsAreSavedTheLogoReplacedAndTheCoverDeleted() {
        val scenario = openDashboard("rawda")
        tab("الإعدادات")
        type("اسم المتجر *", "الروضة ماركت")
        // Today (Damascus time) is switched to closed; the day switches are the tab's last seven.
        val days = listOf("sat", "sun", "mon", "tue", "wed", "thu", "fri")
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so % 7 maps Saturday to 0 and Friday
        // to 6, matching the days list. Saturday gives 7 % 7 = 0, which is "sat".
        val today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Damascus")).get(Calendar.DAY_OF_WEEK) % 7
        find(hasText("تطبيق ساعات العمل"))
        // The last seven toggleables are the day switches. With n = 10 and today = 2 (Monday), the
        // clicked index is 10 − 7 + 2 = 5.
        compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size.let { n ->
            compose.onAllNodes(isToggleable())[n - 7 + today].performScrollTo().performClick()
        }
        click("تغيير الشعار")
        answerGallery(scenario)
        // The button becomes enabled again once the logo upload has finished.
        find(hasText("تغيير الشعار") and isEnabled())
        click("💾 حفظ جميع الإعدادات")
        // Waiting on the name shows that the save reached the server before its fields are read.
        until { store1()["name"] == "الروضة ماركت" }
        val saved = store1()
        assertEquals("closed", JSONObject(saved["working_hours_json"] as String).getString(days[today]))
        assertTrue(saved["logo_url"].toString(), (saved["logo_url"] as String).startsWith(server.api.baseUrl() + "uploads/"))

        // A typed street outlives the reloads that the currency and the cover bring.
        type("الشارع / الحي", "شارع الجلاء")
        click("تغيير إلى ل.س")
        // Changing the currency asks for confirmation first.
        compose.onNode(hasText("تأكيد") and hasClickAction()).performClick()
        until { store1()["currency_symbol"] == "ل.س" }
        find(hasText("العملة الحالية: ل.س"))

        click("✕ حذف الغلاف")
        compose.onNode(hasText("تأكيد الحذف") and hasClickAction()).performClick()
        // The cover counts as deleted once the server's cover_url is null.
        until { store1()["cover_url"] == null }
        find(hasText("رفع صورة الغلاف"))
        click("💾 حفظ جميع الإعدادات")
        // The street typed before the two reloads is still saved, so neither reload wiped it.
        until { store1()["street"] == "شارع الجلاء" }

        tab("نظرة عامة")
        // Today was switched to closed above, so the overview now shows the store as closed.
        find(hasText("🔴 مغلق الآن"))
        find(hasText("الروضة ماركت"))
    }

    @Test
    fun analyticsCountTheVisitsAndViewsMadeThroughTheApp() {
        clearPrefs()
        fun events(type: String) = server.api.rows("events").filter { it["type"] == type }
        // Each deep link is opened and closed in turn, and each should record one event.
        launchApp("jaramana://store/1").use { until { events("store_visit").isNotEmpty() } }
        launchApp("jaramana://product/1/7").use { until { events("product_view").isNotEmpty() } }
        // Exactly one store visit, so opening the link did not count the visit twice.
        assertEquals(1, events("store_visit").size)

        openDashboard("rawda")
        tab("الإحصائيات")
        // The range starts today, picked in the date picker.
        click(hasText("من:", substring = true) and hasClickAction())
        compose.onNode(hasText("Today", substring = true) and hasClickAction()).performClick()
        compose.onNode(hasText("Select") and hasClickAction()).performClick()
        // LocalDate.now() uses the JVM's default zone and prints as yyyy-MM-dd, the form the
        // screen shows.
        val today = LocalDate.now().toString()
        compose.waitForText("من: $today")
        find(hasText(today))
        assertEquals("1", figure("زيارات اليوم"))
        assertEquals("1", figure("الإجمالي"))
        // Matches the row that carries both the product's name and its count of one view.
        click(hasText("حمص معلب") and hasText("1 مشاهدة"))
        find(hasText("مشاهدات المنتج: 1"))
        // A new range closes the product's views; no error shows.
        click(hasText("إلى:", substring = true) and hasClickAction())
        compose.onNode(hasText("Today", substring = true) and hasClickAction()).performClick()
        compose.onNode(hasText("Select") and hasClickAction()).performClick()
        compose.waitForText("إلى: $today")
        // Waits until no progress indicator is left, so the reload from the new range has
        // finished.
        until { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        find(hasText("حمص معلب") and hasText("1 مشاهدة"))
        // The range change must not leave a product-views error on screen.
        assertTrue(compose.onAllNodes(hasText("تعذّر جلب مشاهدات المنتج")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aLaterProductPickShowsItsOwnViewsWhenTheEarlierReplyComesLast() {
        clearPrefs()
        runBlocking {
            val d = graph.api.loginStore(mapOf("username" to "rawda", "password" to "rawda123")).body()!!["data"] as Map<*, *>
            graph.prefs.saveStoreSession(d["token"] as String, 1, d["store_name"] as String)
            // Records two views of product 2, so its expected total is 2.
            repeat(2) { graph.api.viewProduct(2, mapOf("source" to "product_screen")) }
        }
        val analytics = AnalyticsViewModel(graph.api, graph.prefs)
        // Delays product 1's analytics reply by 1000 ms, so it arrives after the reply for product
        // 2.
        server.api.delayNext("GET products/1/analytics", 1_000)
        analytics.loadProductViews(1)
        // Waits until product 1's request has reached the server, so it is still pending when
        // product 2 is asked for.
        waitUntil { server.api.calls().any { it.startsWith("GET products/1/analytics ") } }
        analytics.loadProductViews(2)
        waitUntil { analytics.state.value.selectedProductViews != null }
        Thread.sleep(1_200) // the earlier reply has come: it runs now
        // Runs the main looper so that the late reply for product 1 gets its chance to change the
        // state.
        shadowOf(Looper.getMainLooper()).idle()
        // The state must still hold product 2's two views, not the late reply for product 1.
        assertEquals(2, analytics.state.value.selectedProductViews!!.total)
    }
}
