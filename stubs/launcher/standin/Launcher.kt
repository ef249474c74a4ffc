/*
 * Starts the app the way its host (a phone) does, here under Robolectric, and does the host's part
 * and no more: the stand-in API server runs, Google's Play services are installed before the app
 * starts, JaramanaApp and MainActivity start, and the notification permission the app asks for on
 * its first launch is granted, as the user would. It waits until Home has loaded and the startup
 * has registered the push token, prints the token and the texts on the screen and saves a picture
 * of it to target/jaramana-home.png. It is run by the README's start command and with the tests.
 */
package standin

import android.Manifest
import android.app.ActivityThread
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.jalnora.jaramana.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class Launcher {

    @Test
    fun launch() {
        val server = ApiServer(System.getProperty("standin.port")!!.toInt()).start()
        try {
            // The phone has Play services before the app starts; the app and the compose rule,
            // which would create it, come after this.
            val systemPm = (ActivityThread.currentActivityThread().systemContext as android.content.Context).packageManager
            shadowOf(systemPm).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
            val compose = createEmptyComposeRule()
            compose.apply(object : Statement() {
                override fun evaluate() = showHome(server, compose)
            }, Description.EMPTY).evaluate()
        } finally {
            server.stop()
        }
    }

    private fun showHome(server: ApiServer, compose: ComposeTestRule) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Home has loaded when the server's categories show.
        val category = server.rows("categories").first()["name"] as String
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(hasText(category, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.waitForIdle()
        // The startup registers the push token in the background.
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            server.rows("tokens").isNotEmpty()
        }
        println("Push token registered: " + server.rows("tokens").first()["token"])

        println("── Home ──")
        compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
                node.children.forEach { walk(it) }
            }
            walk(root)
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val out = File("target/jaramana-home.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to ${out.absolutePath}")
        }
    }
}
