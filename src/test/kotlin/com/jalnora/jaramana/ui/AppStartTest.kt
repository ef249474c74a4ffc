/*
 * Launches MainActivity under Robolectric against the test server and drives its Compose UI. It
 * covers the cold start to Home, the notification permission flow, the maintenance and update
 * screens, deep links and notification extras, recreation, dark mode and back navigation. Each
 * test first clears preferences, and the wait helpers keep running the main looper while they poll
 * for text.
 */
package com.jalnora.jaramana.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.jalnora.jaramana.MainActivity
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.app
import com.jalnora.jaramana.clearPrefs
import com.jalnora.jaramana.graph
import com.jalnora.jaramana.installPlayServices
import com.jalnora.jaramana.launchApp
import com.jalnora.jaramana.scrollTo
import com.jalnora.jaramana.ui.theme.DarkBackground
import com.jalnora.jaramana.waitFor
import com.jalnora.jaramana.waitForText
import com.jalnora.jaramana.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule val server = StandInServer()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Names are read from the server's own rows, so the asserts follow the server's data rather
     * than fixed strings.
     */
    private fun storeName(id: Int) =
        server.api.rows("stores").first { (it["id"] as Number).toInt() == id }["name"] as String

    private fun productName(id: Int) =
        server.api.rows("products").first { (it["id"] as Number).toInt() == id }["name"] as String

    @Test
    fun aColdStartShowsHomeWithTheServersStores() {
        clearPrefs()
        launchApp().use {
            compose.waitForText("الأقسام")
            // A store card (its image is described by the store's name), further down the list.
            compose.scrollTo(hasContentDescription(storeName(1))).assertExists()
        }
    }

    @Test
    fun thePermissionIsAskedOnTheFirstLaunchOnlyAndAPermanentDenialShowsTheSettingsDialog() {
        // Work that the previous test's activity left on the main looper (its own permission
        // write) runs first, so it can't land after the preferences are cleared.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        clearPrefs()
        // With grant = false the permission stays ungranted, so the app has to ask for it.
        launchApp(grant = false).use { scenario ->
            var activity: MainActivity? = null
            scenario.onActivity { activity = it }
            // The request is made some time after launch, so the main looper keeps running until
            // the shadow activity has recorded one.
            compose.waitUntil(15_000) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(activity!!).lastRequestedPermission != null
            }
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertTrue(Manifest.permission.POST_NOTIFICATIONS in request.requestedPermissions)
                // The denial goes straight into the activity's result callback with the original
                // request code, in the way the system delivers the user's answer.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            // Denied for good: the settings dialog shows before Home.
            compose.waitForText("إذن الإشعارات مطلوب")
            // Cancelling the dialog must still let the app carry on to Home.
            compose.onNode(hasText("إلغاء")).performClick()
            compose.waitForText("الأقسام")
        }
        // This flag, saved on the first launch, is what keeps the second launch below from asking
        // again.
        assertTrue(runBlocking { graph.prefs.permissionsAsked.first() })
        launchApp(grant = false).use { scenario ->
            compose.waitForText("الأقسام")
            scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
        }
    }

    @Test
    fun theSavedFlagsShowTheMaintenanceOrTheUpdateScreen() = runBlocking {
        clearPrefs()
        installPlayServices()
        server.api.setSetting("maintenance_mode", "1")
        // initialize saves the flags before launch, and the screen that is shown comes from those
        // saved values.
        graph.startupManager.initialize()
        launchApp().use { compose.waitForText("التطبيق تحت الصيانة") }

        server.api.setSetting("maintenance_mode", "0")
        server.api.setSetting("force_update", "true")
        server.api.setSetting("play_store_url", "https://store.example/jaramana")
        graph.startupManager.initialize()
        launchApp().use {
            compose.waitForText("يتوفر تحديث جديد")
            compose.onNode(hasText("تحديث الآن")).performClick()
            // Robolectric records the activity the update button starts instead of opening it, and
            // that view intent must carry the play_store_url setting.
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://store.example/jaramana", opened.dataString)
        }
    }

    @Test
    fun linksAndNotificationExtrasOpenTheirStoreOrProduct() {
        clearPrefs()
        // An https link, a store link and a product link (store id first, then product id) each
        // open their page, which is confirmed by the name taken from the server's rows.
        launchApp("https://app.example/store/2").use { compose.waitForText(storeName(2)) }
        launchApp("jaramana://store/3").use { compose.waitForText(storeName(3)) }
        launchApp("jaramana://product/1/3").use { compose.waitForText(productName(3)) }
        // The same route through intent extras: screen, id and store_id.
        launchApp(extras = mapOf("screen" to "product", "id" to "4", "store_id" to "1")).use {
            compose.waitForText(productName(4))
        }
        // A non-numeric id opens nothing: Home stays.
        launchApp(extras = mapOf("screen" to "store", "id" to "abc")).use {
            compose.waitForText("الأقسام")
            // When no node carries the store page's label, no store page was opened.
            compose.onAllNodes(hasText("🏪 المتجر")).fetchSemanticsNodes().isEmpty().let(::assertTrue)
        }
    }

    @Test
    fun aRecreatedActivityHoldsOneNetworkCallbackAndDoesNotOpenItsLinkAgain() {
        clearPrefs()
        launchApp("jaramana://store/3").use { scenario ->
            val managers = mutableSetOf<ConnectivityManager>()
            // ConnectivityManager is collected from the activity both before and after recreate,
            // so callbacks registered by either instance are counted.
            scenario.onActivity { managers.add(it.getSystemService(ConnectivityManager::class.java)!!) }
            compose.waitForText(storeName(3))
            scenario.recreate()
            scenario.onActivity { managers.add(it.getSystemService(ConnectivityManager::class.java)!!) }
            compose.waitForText(storeName(3))
            shadowOf(Looper.getMainLooper()).idle()
            // The activity's own callbacks (WorkManager keeps one of its own for the sync's constraint).
            val own = managers.flatMap { shadowOf(it).networkCallbacks }.filter { it.javaClass.name.startsWith(MainActivity::class.java.name) }
            // Across both instances, exactly one callback from MainActivity's own classes remains
            // registered.
            assertEquals(1, own.size)
            // One store page on the stack: back goes Home.
            compose.onAllNodes(hasContentDescription("رجوع")).onFirst().performClick()
            compose.waitForText("حسابي")
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkModeChosenOnHomeChangesTheTheme() {
        clearPrefs()
        // The NATIVE graphics mode on this test makes view.draw produce real pixels, which the
        // background check needs.
        launchApp().use { scenario ->
            compose.waitForText("الأقسام")
            // Draws the decor view into a bitmap and samples one pixel at the horizontal middle,
            // three quarters of the way down, which is read as the page's background.
            fun background(): Int {
                var pixel = 0
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    pixel = bitmap.getPixel(view.width / 2, view.height * 3 / 4)
                }
                return pixel
            }
            val light = background()
            // The Home toggle is labelled with the mode it switches to, so after the click its
            // label flips to the other mode.
            compose.onNode(hasText("الوضع الليلي")).performClick()
            compose.waitForText("الوضع النهاري")
            // waitForIdle lets the recomposition with the new scheme finish before the pixel is
            // read again.
            compose.waitForIdle()
            assertEquals(true, runBlocking { graph.prefs.isDarkMode.first() })
            // The pixel is compared only with the earlier one, so no exact palette value is
            // needed.
            assertNotEquals(light, background())
        }
    }

    @Test
    fun homeToAStoreToAProductToTheCartAndBack() {
        clearPrefs()
        launchApp().use {
            compose.waitForText("الأقسام")
            // The route goes from Home to a store card, then a product, then the cart, then back
            // three times; each step is confirmed by text on the new screen.
            compose.scrollTo(hasContentDescription(storeName(1))).performClick()
            compose.waitForText("🏪 المتجر")
            compose.scrollTo(hasText(productName(3))).performClick()
            compose.waitForText("تفاصيل المنتج")
            compose.onNode(hasContentDescription("السلة")).performClick()
            // The cart may or may not hold items, so either the empty-cart text or the clear-cart
            // button shows that the cart screen opened.
            compose.waitFor(hasText("السلة فارغة").or(hasText("إفراغ السلة")))
            compose.onAllNodes(hasContentDescription("رجوع")).onFirst().performClick()
            compose.waitForText("تفاصيل المنتج")
            compose.onAllNodes(hasContentDescription("رجوع")).onFirst().performClick()
            compose.waitForText("🏪 المتجر")
            compose.onAllNodes(hasContentDescription("رجوع")).onFirst().performClick()
            compose.waitForText("حسابي")
        }
    }
}
