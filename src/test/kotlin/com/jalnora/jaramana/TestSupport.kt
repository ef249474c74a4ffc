package com.jalnora.jaramana

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.jalnora.jaramana.data.local.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.ApiServer

/** The stand-in API server on the port the build points the app at, fresh for each test. */
class StandInServer : ExternalResource() {
    lateinit var api: ApiServer
    override fun before() {
        api = ApiServer(System.getProperty("standin.port")!!.toInt()).start()
    }
    override fun after() = api.stop()
}

val app: JaramanaApp get() = ApplicationProvider.getApplicationContext()
val graph get() = app.generatedComponent()

/** The DataStore is the process's one, so a test starts from empty preferences. */
fun clearPrefs() = runBlocking { app.dataStore.edit { it.clear() } }

/** As on a phone with Google's services: the package is installed. */
fun installPlayServices() = shadowOf(app.packageManager)
    .installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

/** WorkManager's instance is static across the tests of a sandbox: drop it, then use WorkManager's
 *  test setup with the app's own worker factory; the app's onCreate enqueues its work there. */
fun testWorkManager() {
    WorkManagerImpl.getInstance()?.workDatabase?.close()
    WorkManagerImpl.setDelegate(null)
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder()
        .setWorkerFactory(app.workManagerConfiguration.workerFactory)
        .setExecutor(SynchronousExecutor())
        .build())
}

/** Waits for a condition; on the main thread the main looper runs meanwhile, so the app's
 *  coroutines on Dispatchers.Main go on. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Opens MainActivity as the launcher icon or a link does; the first launch's notification
 *  permission is granted beforehand unless [grant] is false. */
fun launchApp(uri: String? = null, extras: Map<String, String> = emptyMap(), grant: Boolean = true): ActivityScenario<MainActivity> {
    if (grant) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val intent = Intent(app, MainActivity::class.java)
    if (uri != null) intent.action = Intent.ACTION_VIEW
    if (uri != null) intent.data = Uri.parse(uri)
    extras.forEach { (k, v) -> intent.putExtra(k, v) }
    return ActivityScenario.launch(intent)
}

/** Waits, running the main looper, until a node matches. */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 15_000) = waitUntil(timeoutMs) {
    shadowOf(Looper.getMainLooper()).idle()
    onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitFor(hasText(text, substring = true), timeoutMs)

/** Scrolls the scrollable lists until the node is composed (waiting for it to load), then
 *  returns it. */
fun ComposeTestRule.scrollTo(matcher: SemanticsMatcher, timeoutMs: Long = 15_000): SemanticsNodeInteraction {
    waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach { i ->
            runCatching { onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(matcher) }
        }
        onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }
    return onAllNodes(matcher).onFirst()
}
