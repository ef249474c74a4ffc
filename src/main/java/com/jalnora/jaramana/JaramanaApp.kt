/*
 * Starts the app process: it builds one object graph on first use, copies the worker factory and
 * startup manager out of it, tags crash reports on release builds, runs startup initialization on
 * a background coroutine and enqueues a periodic sync job. WorkManager and Coil read their setup
 * from this class, and both reach the same graph, for the worker factory and for the image loader.
 */
package com.jalnora.jaramana

import android.app.Application
import android.util.Log

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import coil.ImageLoader
import coil.ImageLoaderFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalnora.jaramana.di.AppGraph
import com.jalnora.jaramana.utils.AppStartupManager
import com.jalnora.jaramana.utils.SyncWorker

import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.internal.GeneratedComponentManager

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltAndroidApp
class JaramanaApp : Application(), Configuration.Provider, ImageLoaderFactory,
    GeneratedComponentManager<AppGraph> {

    /** The app's object graph, one per process; Hilt's runtime finds it through this class. */
    private val graph by lazy { AppGraph(this) }

    /**
     * Each call returns the same lazily built instance.
     */
    override fun generatedComponent(): AppGraph = graph

    /**
     * Read by workManagerConfiguration; reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var startupManager: AppStartupManager

    override fun onCreate() {
        // As Hilt's generated base class does, the @Inject fields are set before onCreate uses them.
        workerFactory = graph.workerFactory
        startupManager = graph.startupManager
        super.onCreate()

        // Debug builds skip the crash keys entirely.
        if (!BuildConfig.DEBUG) {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("app_version", "1.1.1")
                setCustomKey("device_model", android.os.Build.MODEL)
                setCustomKey("android_version", android.os.Build.VERSION.SDK_INT)
                setCustomKey("manufacturer", android.os.Build.MANUFACTURER)
            }
        }

        // The scope is tied to no lifecycle, so onCreate returns and the sync job is scheduled
        // without waiting for initialize; catching Throwable means any failure, Errors included,
        // is only logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                startupManager.initialize()
            } catch (e: Throwable) {
                Log.e("JaramanaApp", "Startup failed", e)
            }
        }

        scheduleSyncWorker()
    }

    private fun scheduleSyncWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Runs at most once per 6 hours and only while a network is connected; after a retry the
        // wait starts at 15 minutes and doubles each time (15, 30, 60 and so on).
        val syncRequest = PeriodicWorkRequestBuilder<SyncWorker>(6, TimeUnit.HOURS)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
            .build()

        // KEEP leaves an already enqueued jaramana_sync job and its timing in place, so calling
        // this on every launch does not restart the 6-hour cycle.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "jaramana_sync",
            ExistingPeriodicWorkPolicy.KEEP,
            syncRequest
        )
    }

    /** Coil's images go through the graph's one ImageLoader (ImageLoaderModule). */
    override fun newImageLoader(): ImageLoader = graph.imageLoader

    /**
     * Builds a new Configuration on each read, using whatever workerFactory holds at that moment.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}
