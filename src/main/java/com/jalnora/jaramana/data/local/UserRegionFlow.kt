/*
 * Maps each upstream Preferences snapshot to its USER_REGION value, yielding null while that key
 * is absent.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserRegionFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Emits once per snapshot without filtering repeats, so an unchanged region is sent again.
        upstream.collect { collector.emit(it[PreferencesManager.USER_REGION]) }
    }

    }
