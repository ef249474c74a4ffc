/*
 * Fires a delivery-order save to the API in the background; the caller gets no result back.
 */
package com.jalnora.jaramana.ui.screens.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class DeliveryViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    fun archiveOrder(body: Map<String, Any?>) {
        // Runs on the IO dispatcher inside viewModelScope, so clearing the view model cancels a
        // save still in flight.
        viewModelScope.launch(Dispatchers.IO) {
            // Failures while archiving are ignored.
            try { api.saveDeliveryOrder(body) } catch (_: Exception) { }
        }
    }
}
