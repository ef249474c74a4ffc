/*
 * Adapts a string collector so it can receive whole Preferences snapshots, forwarding the admin
 * WhatsApp value, or null if unset.
 */
package com.jalnora.jaramana.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AdminWhatsappCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesManager.ADMIN_WHATSAPP])
    }

    }
