package com.jalnora.jaramana.ui.screens.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PendingImageUpload
import com.jalnora.jaramana.data.local.PendingUploadDao
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.utils.ImageUploadWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val api: ApiService,
    private val prefs: PreferencesManager,
    private val pendingDao: PendingUploadDao,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    private var uploadJob: Job? = null

    private val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state

    init {
        // Re-configurar los datos del store quando cambian
        viewModelScope.launch {
            // combine waits until all three flows have emitted once, and until then the state
            // keeps its defaults.
            combine(prefs.storeToken, prefs.storeId, prefs.storeName) { token, id, name ->
                Triple(token, id, name)
            }.collect { (token, id, name) ->
                _state.update { it.copy(token = token, storeId = id, storeName = name) }
            }
        }
    }

    fun cancelImageUpload() {
        // This stops only the in-process job; rows already queued and scheduled work go on.
        uploadJob?.cancel()
        uploadJob = null
    }

    // ── Cola de subidas de imagen ─────────────────────────────────────────────

    private fun schedulePendingUploadWorker() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = OneTimeWorkRequest.Builder(ImageUploadWorker::class.java)
            .setConstraints(constraints)
            .build()
        // REPLACE cancels any unfinished run under this unique name and starts a new one, so at
        // most one such upload run is queued or active.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            "image_upload_sync",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    private fun queuePendingUpload(localUri: String, uploadType: String, metadata: String? = null) {
        viewModelScope.launch {
            pendingDao.insert(PendingImageUpload(
                localUri = localUri,
                uploadType = uploadType,
                storeId = _state.value.storeId,
                metadata = metadata
            ))
            // This runs only after the insert finishes, so a worker that starts at once finds the
            // new row.
            schedulePendingUploadWorker()
        }
    }
}
