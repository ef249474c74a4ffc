/*
 * Drives the app's Profile screens under Robolectric through Compose semantics matchers. It then
 * checks the outcome in three places: preferences read through graph.prefs, rows the app wrote to
 * the server rule's tables, and intents recorded by Robolectric shadows. Each screen test clears
 * preferences and seeds what it needs before launching, because the empty compose rule starts no
 * activity of its own. The helpers wait for nodes, click them and drain the main looper, so
 * coroutine results land before the next assertion. The last test checks the crop geometry
 * directly, with no screen.
 */
package com.jalnora.jaramana.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.messaging.FirebaseMessaging
import com.jalnora.jaramana.MainActivity
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.app
import com.jalnora.jaramana.clearPrefs
import com.jalnora.jaramana.graph
import com.jalnora.jaramana.launchApp
import com.jalnora.jaramana.ui.components.calcCropRect
import com.jalnora.jaramana.ui.components.cropBitmap
import com.jalnora.jaramana.waitFor
import com.jalnora.jaramana.waitForText
import com.jalnora.jaramana.waitUntil
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * server.api.rows(table) returns what the app has sent so far, so assertions can read the
     * server's side of each request.
     */
    @get:Rule val server = StandInServer()
    @get:Rule val compose = createEmptyComposeRule()

    private val prefs get() = graph.prefs
    /**
     * Runs a suspending read to completion on the test thread; callers pass flow.first() to get a
     * preference's current value.
     */
    private fun <T> pref(read: suspend () -> T): T = runBlocking { read() }
    /**
     * Runs every task queued on the main looper, so state changes posted by a click are applied
     * before the test looks again.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /** Waits, running the main looper (where the ViewModels' coroutines resume). */

    private fun tap(matcher: SemanticsMatcher) {
        compose.waitFor(matcher)
        // performScrollTo throws for a node outside any scrollable container; runCatching drops
        // that failure and the click still goes ahead.
        runCatching { compose.onNode(matcher).performScrollTo() } // inside a scrolling column
        compose.onNode(matcher).performClick()
        idle()
    }
    /**
     * Requiring a click action skips plain text with the same words, such as a screen title that
     * matches its button.
     */
    private fun tapText(text: String) = tap(hasText(text) and hasClickAction())
    /**
     * The field is found by its label text, and performTextReplacement overwrites the whole
     * content, so typing the password a second time replaces the earlier wrong one.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)

    /** Home's bottom bar to Profile. */
    private fun openProfile() = launchApp().also { tapText("حسابي"); compose.waitForText("معلومات") }

    /** Taps a WhatsApp link until the saved number is read (the screens start from a default). */
    private fun waNumberAfterTapping(text: String, number: String): String {
        var url = ""
        // Each round taps again and takes the next started activity. Early taps may open the link
        // with the default number before the saved one is loaded, so the loop runs until the URL
        // holds the expected number and then returns that URL.
        waitUntil {
            tapText(text)
            url = shadowOf(app).nextStartedActivity?.data?.toString() ?: ""
            url.contains(number)
        }
        return url
    }

    /**
     * Null until the app has registered this token with the server.
     */
    private fun tokenRow(token: String) = server.api.rows("tokens").firstOrNull { it["token"] == token }

    @Test
    fun j21StoreLoginSavesTheSessionRegistersTheTokenAndOpensTheDashboard() {
        // The token is saved before launch so that the login can register it.
        clearPrefs()
        runBlocking { prefs.saveFcmToken("tok-j21") }
        openProfile()
        tapText("دخول لوحة المتجر")
        compose.waitFor(hasText("تسجيل الدخول") and hasClickAction())

        // Submitting with every field empty must show the validation message.
        tapText("تسجيل الدخول")
        compose.waitForText("يرجى ملء جميع الحقول")

        type("اسم المستخدم", "rawda")
        type("كلمة المرور", "wrong")
        tapText("تسجيل الدخول")
        compose.waitForText("اسم المستخدم أو كلمة المرور غير صحيحة")
        // A rejected password leaves no store token saved.
        assertNull(pref { prefs.storeToken.first() })

        type("كلمة المرور", "rawda123")
        tapText("تسجيل الدخول")
        // The home content description appears only once the dashboard is open, which marks a
        // successful login.
        compose.waitFor(hasContentDescription("الصفحة الرئيسية"))
        assertTrue(!pref { prefs.storeToken.first() }.isNullOrEmpty())
        assertEquals(1, pref { prefs.storeId.first() })
        // The saved store name must match the name of store 1 on the server.
        assertEquals(server.api.rows("stores").first { (it["id"] as Number).toInt() == 1 }["name"],
            pref { prefs.storeName.first() })
        // Token registration runs in the background after login, so the test waits until the row's
        // owner becomes the store.
        waitUntil { tokenRow("tok-j21")?.get("owner_type") == "store" }
        assertEquals(1, (tokenRow("tok-j21")!!["owner_id"] as Number).toInt())
    }

    @Test
    fun j22StoreRequestReachesTheServerWithItsStreetAndRegion() {
        clearPrefs()
        openProfile()
        tapText("فتح متجر جديد")
        compose.waitForText("الحقول المعلّمة")
        type("اسم المتجر *", "مخبز النور")
        type("رقم واتساب *", "944555666")
        type("المنطقة", "الحي الشرقي")
        type("الشارع", "شارع النور")
        type("اسم المستخدم *", "nour")
        tapText("إرسال الطلب")
        // With the password still blank, the request is refused locally and no row reaches the
        // server.
        compose.waitForText("يرجى ملء الحقول الإلزامية *")
        assertTrue(server.api.rows("store_requests").isEmpty())

        type("كلمة المرور *", "nour123")
        tapText("إرسال الطلب")
        compose.waitForText("تم إرسال طلبك بنجاح")
        val row = server.api.rows("store_requests").single()
        assertEquals("مخبز النور", row["store_name"])
        // The typed 944555666 is stored with 963 in front. The city is never typed and is filled
        // in by the app.
        assertEquals("963944555666", row["whatsapp"])
        assertEquals("جرمانا", row["city"])
        assertEquals("الحي الشرقي", row["region"])
        assertEquals("شارع النور", row["street"])
        assertEquals("nour", row["username"])
    }

    @Test
    fun j18MyProfileIsSavedSwitchesTheCityTopicReRegistersTheTokenAndKeepsACroppedPhoto() {
        clearPrefs()
        runBlocking {
            prefs.saveFcmToken("tok-j18")
            // Only the city is set, so the profile screen opens on that city.
            prefs.saveUserProfile("", "صحنايا", "", "")
        }
        val fcm = FirebaseMessaging.getInstance()
        // These two calls put the shared FirebaseMessaging instance into the state startup would
        // leave, so the later topic asserts show that saving moved the subscription.
        fcm.unsubscribeFromTopic("city_jaramana")
        fcm.subscribeToTopic("city_unknown") // what startup subscribed for the old city
        val scenario = openProfile()
        tap(hasContentDescription("ملفي الشخصي"))
        compose.waitForText("المدينة: صحنايا")

        type("الاسم", "سامر")
        tapText("المدينة: صحنايا")
        tapText("جرمانا")
        type("المنطقة", "الحي الشرقي")
        type("الشارع", "شارع النور")
        tapText("حفظ")
        // Saving re-registers the token in the background, so the test waits for its row before
        // asserting.
        waitUntil { tokenRow("tok-j18") != null }
        assertEquals("سامر", pref { prefs.userName.first() })
        assertEquals("جرمانا", pref { prefs.userCity.first() })
        assertEquals("الحي الشرقي", pref { prefs.userRegion.first() })
        assertEquals("شارع النور", pref { prefs.userStreet.first() })
        assertTrue(fcm.topics.contains("city_jaramana"))
        assertFalse(fcm.topics.contains("city_unknown"))
        assertEquals("جرمانا", tokenRow("tok-j18")!!["city"])
        assertEquals("الحي الشرقي", tokenRow("tok-j18")!!["region"])

        // A photo from the gallery goes through the crop dialog and is kept.
        val picked = File(app.cacheDir, "picked.png").apply {
            // A real 120×80 PNG, so the picked URI points at a readable image.
            outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        tapText("📷 اختيار صورة")
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it }
        // The photo tap starts a content picker for a result; the shadow holds that pending
        // request.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Answers the picker as if the user chose the file, returning its file URI with RESULT_OK.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.waitForText("تأكيد")
        // Confirming is tried only once no indeterminate progress indicator remains, that is, once
        // the crop dialog has finished loading.
        waitUntil { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        tapText("تأكيد")
        waitUntil { pref { prefs.userPhotoUri.first() } != null }
        val kept = Uri.parse(pref { prefs.userPhotoUri.first() })
        // The saved URI names a file the app wrote, and that file must have content.
        assertTrue(File(kept.path!!).length() > 0)
        compose.waitFor(hasContentDescription("الصورة الشخصية"))

        // Read back on Profile.
        tap(hasContentDescription("رجوع"))
        // After going back, Profile must show the saved name and region.
        compose.waitForText("سامر")
        compose.waitForText("📍 الحي الشرقي")
    }

    @Test
    fun j17LoggedInProfileShowsTheStoreLogoAndLogoutClearsTheSession() {
        clearPrefs()
        val store = server.api.rows("stores").first { (it["id"] as Number).toInt() == 1 }
        // The avatar check below depends on store 1 having a logo URL.
        assertTrue(store["logo_url"] != null)
        // The session is written straight into preferences, which skips the login screen.
        runBlocking { prefs.saveStoreSession("session-j17", 1, store["name"] as String) }
        openProfile()
        compose.waitForText("⭐ صاحب متجر")
        compose.waitForText(store["name"] as String)
        // Logged in, the avatar shows the logo (no contentDescription) instead of the 🏪 glyph.
        idle()
        assertTrue(compose.onAllNodes(hasText("🏪")).fetchSemanticsNodes().isEmpty())

        tapText("تسجيل الخروج")
        compose.waitForText("دخول لوحة المتجر")
        assertNull(pref { prefs.storeToken.first() })
        assertNull(pref { prefs.storeName.first() })
        // Logout resets the store id to 0 rather than to null.
        assertEquals(0, pref { prefs.storeId.first() })
    }

    @Test
    fun j19AboutAndProfileContactTheAdminOnTheSavedWhatsapp() {
        clearPrefs()
        // The admin number is seeded before launch, so both contact links should use it.
        runBlocking { prefs.saveAdminWhatsapp("963944000777") }
        openProfile()
        assertTrue(waNumberAfterTapping("تواصل مع الإدارة", "963944000777").startsWith("https://wa.me/963944000777?"))
        tapText("عن جرمانا مول")
        compose.waitForText("رؤيتنا")
        assertTrue(waNumberAfterTapping("تواصل مع إدارة جرمانا مول", "963944000777").startsWith("https://wa.me/963944000777?"))
    }

    @Test
    fun cropAfterARotateOrFlipIsTheVisibleRectangle() {
        // A 100 px square fitted into a 400 px canvas (scale 4) under a 2:1 crop window of
        // 352×176 screen px: the visible rectangle is 88×44 bitmap px whatever the turn or mirror.
        val bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        val rect = calcCropRect(400f, 400f, 2f)
        // All eight combinations of four turns and two mirror states are checked against the same
        // crop rectangle.
        for (rotation in listOf(0, 90, 180, 270)) for (flipped in listOf(false, true)) {
            val out = cropBitmap(bm, 100f, 100f, 400f, 400f, 4f, 1f, 0f, 0f, rotation, flipped, rect)!!
            val case = "rotation $rotation flipped $flipped: ${out.width}x${out.height}"
            // One pixel of slack allows for rounding of 352 / 4 and 176 / 4.
            assertTrue(case, Math.abs(out.width - 88) <= 1 && Math.abs(out.height - 44) <= 1)
        }
    }
}
