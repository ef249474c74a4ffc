/*
 * Maps each upstream Preferences snapshot to its STORE_TOKEN value, yielding null while that key
 * is absent.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StoreTokenFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Emits once per snapshot without filtering repeats, so an unchanged token is sent again.
        upstream.collect { collector.emit(it[PreferencesManager.STORE_TOKEN]) }
    }

    }
