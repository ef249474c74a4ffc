/*
 * Checks the app's wiring end to end against the test server. It covers startup settings and token
 * registration through the startup manager, each worker built through the app's Hilt worker
 * factory, and each view model in Hilt's map. Tests that run workers first call testWorkManager,
 * so their requests go through the test driver on a synchronous executor.
 */
package com.jalnora.jaramana.di

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.FirebaseMessaging
import com.jalnora.jaramana.StandInServer
import com.jalnora.jaramana.app
import com.jalnora.jaramana.clearPrefs
import com.jalnora.jaramana.data.local.PendingImageUpload
import com.jalnora.jaramana.graph
import com.jalnora.jaramana.installPlayServices
import com.jalnora.jaramana.testWorkManager
import com.jalnora.jaramana.utils.FcmRetryWorker
import com.jalnora.jaramana.utils.ImageUploadWorker
import com.jalnora.jaramana.utils.SyncWorker
import com.jalnora.jaramana.waitUntil
import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WiringTest {

    @get:Rule val server = StandInServer()

    /**
     * Enqueues the request, marks its delay and constraints as met through the test driver so it
     * runs at once, then polls until its state is finished and returns the final WorkInfo. It
     * needs the test WorkManager set up by testWorkManager.
     */
    private fun runWork(request: OneTimeWorkRequest): WorkInfo {
        val wm = WorkManager.getInstance(app)
        wm.enqueue(request).result.get()
        WorkManagerTestInitHelper.getTestDriver(app)!!.apply {
            setInitialDelayMet(request.id)
            setAllConstraintsMet(request.id)
        }
        waitUntil { wm.getWorkInfoById(request.id).get()!!.state.isFinished }
        return wm.getWorkInfoById(request.id).get()!!
    }

    /**
     * Logs in through the app's own ApiService and saves the token as the session for store 1.
     * Code that reads the store token or store id then acts as that store.
     */
    private fun login(): String = runBlocking {
        val body = graph.api.loginStore(mapOf("username" to "rawda", "password" to "rawda123")).body()!!
        val token = (body["data"] as Map<*, *>)["token"] as String
        graph.prefs.saveStoreSession(token, 1, "store")
        token
    }

    @Test
    fun startupSavesTheSettingsRegistersTheTokenAndSubscribesTheTopics() = runBlocking {
        clearPrefs()
        login()
        graph.startupManager.initialize()
        // Without Play services nothing happened.
        assertEquals(null, graph.prefs.adminWhatsapp.first())
        assertTrue(server.api.rows("tokens").isEmpty())

        installPlayServices()
        // The server's maintenance flag is set only now, so the saved true below can come only
        // from the second initialize.
        server.api.setSetting("maintenance_mode", "1")
        graph.startupManager.initialize()

        assertEquals("963944000101", graph.prefs.adminWhatsapp.first())
        assertEquals("963944000102", graph.prefs.storesSupportWhatsapp.first())
        assertEquals(true, graph.prefs.maintenanceMode.first())
        assertEquals("before", graph.prefs.currencyPosition.first())
        assertEquals("v2", graph.prefs.getCacheVersion())
        val token = FirebaseMessaging.getInstance().token.await()
        val row = server.api.rows("tokens").single()
        assertEquals(token, row["token"])
        assertEquals("store", row["owner_type"])
        // owner_type and owner_id come from the session saved by login; with no store id the owner
        // would be anonymous with id 0.
        assertEquals(1L, (row["owner_id"] as Number).toLong())
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(listOf("all", "city_jaramana")))
    }

    @Test
    fun theSyncWorkerBuiltThroughTheFactoryFillsRoomAndRecordsTheSyncTime() = runBlocking {
        clearPrefs()
        testWorkManager()
        // onCreate enqueues the app's work on the fresh test WorkManager, and single fails unless
        // exactly one item has the unique name.
        app.onCreate()
        val wm = WorkManager.getInstance(app)
        val id = wm.getWorkInfosForUniqueWork("jaramana_sync").get().single().id
        // Only the constraints are released here; the wait then polls until the worker has stored
        // a nonzero sync time.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
        waitUntil { runBlocking { graph.prefs.getLastSyncTime() } > 0 }

        val stores = AppModule.provideStoreDao(graph.database).getAll()
        assertEquals(server.api.rows("stores").map { (it["id"] as Number).toInt() }.toSet(), stores.map { it.id }.toSet())
        assertEquals(server.api.rows("stores").filter { (it["is_featured"] as Number).toInt() == 1 }.map { (it["id"] as Number).toInt() }.toSet(),
            stores.filter { it.isFeatured == 1 }.map { it.id }.toSet())
        assertEquals(server.api.rows("categories").size, AppModule.provideCategoryDao(graph.database).getAll().size)
        assertTrue(AppModule.provideOfferDao(graph.database).getAll().isNotEmpty())

        // A refused stores request keeps the time, so the next sync still asks for what changed since.
        val synced = graph.prefs.getLastSyncTime()
        // The pause makes any newly written sync time differ from the saved one, so an overwrite
        // would show in the assert below.
        Thread.sleep(5)
        server.api.failNext("GET stores", 403)
        runWork(OneTimeWorkRequest.Builder(SyncWorker::class.java).build())
        assertEquals(synced, graph.prefs.getLastSyncTime())
    }

    @Test
    fun theFcmRetryWorkerRegistersTheToken() {
        clearPrefs()
        testWorkManager()
        val request = OneTimeWorkRequest.Builder(FcmRetryWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // runWork releases the network constraint through the test driver, so no real connection
        // is needed.
        assertEquals(WorkInfo.State.SUCCEEDED, runWork(request).state)
        val token = runBlocking { graph.prefs.fcmToken.first() }
        assertEquals(token, server.api.rows("tokens").single()["token"])
    }

    @Test
    fun aPendingImageUploadIsSentAttachedAndRemoved() = runBlocking {
        clearPrefs()
        testWorkManager()
        login()
        // A 64-byte file in the cache dir serves as the image; the worker opens its file URI
        // through the content resolver.
        val file = File(app.cacheDir, "logo.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val pending = AppModule.providePendingUploadDao(graph.database)
        // Rows left by earlier tests in the same database are removed, so the empty check at the
        // end shows that this row was deleted.
        pending.getAll().forEach { pending.delete(it) }
        pending.insert(PendingImageUpload(localUri = "file://${file.path}", uploadType = "logo", storeId = 1))

        val request = OneTimeWorkRequest.Builder(ImageUploadWorker::class.java).build()
        assertEquals(WorkInfo.State.SUCCEEDED, runWork(request).state)

        val logo = server.api.rows("stores").first { (it["id"] as Number).toInt() == 1 }["logo_url"] as String
        assertTrue(logo, logo.startsWith(server.api.baseUrl() + "uploads/"))
        assertTrue(pending.getAll().isEmpty())
    }

    @Test
    fun eachViewModelInTheMapIsBuiltThroughIt() {
        val entry = ActivityViewModelEntryPoint(graph)
        assertTrue(entry.viewModelKeys.isNotEmpty())
        for (cls in entry.viewModelKeys.keys) {
            // Each class gets a fresh component, and its provider from hiltViewModelMap must build
            // an instance of that same class.
            val component = entry.viewModelComponentBuilder.build()
            val vm = EntryPoints.get(component, HiltViewModelFactory.ViewModelFactoriesEntryPoint::class.java)
                .hiltViewModelMap[cls]!!.get()
            assertTrue(cls.isInstance(vm))
        }
    }
}
