/*
 * Fetches offers from the API on creation and on each loadOffers call, maps each raw entry to an
 * Offer, and publishes the result through a StateFlow the screen observes. After a successful
 * load, a separate coroutine reports a view for each offer. filterOffers always derives the shown
 * list from the full offers list, so filters never stack.
 */
package com.jalnora.jaramana.ui.screens.offers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.model.Offer

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class OffersViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    private val _state = MutableStateFlow(OffersState())
    val state: StateFlow<OffersState> = _state

    /**
     * Loading starts at creation, which matches the isLoading default of true.
     */
    init { loadOffers() }

    fun loadOffers() {
        viewModelScope.launch {
            // Offers already loaded stay visible while reloading; only the loading flag and the
            // error are reset.
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                val response = api.getOffers()
                if (response.isSuccessful) {
                    val body = response.body()
                    // If "data" is missing or is not a list, the screen shows an empty offer list
                    // with no error.
                    @Suppress("UNCHECKED_CAST")
                    val dataList = (body?.get("data") as? List<Map<String, Any>>) ?: emptyList()
                    // Numbers are accepted only as Double, so a missing or non-Double id becomes
                    // 0; productImage falls back to product_image_url.
                    val offers = dataList.map { item ->
                        Offer(
                            id = (item["id"] as? Double)?.toInt() ?: 0,
                            storeId = (item["store_id"] as? Double)?.toInt() ?: 0,
                            productId = (item["product_id"] as? Double)?.toInt(),
                            title = item["title"] as? String ?: "",
                            description = item["description"] as? String,
                            priceBefore = item["price_before"] as? Double,
                            priceAfter = item["price_after"] as? Double ?: 0.0,
                            expiresAt = item["expires_at"] as? String,
                            storeName = item["store_name"] as? String,
                            storeLogo = item["store_logo"] as? String,
                            productName = item["product_name"] as? String,
                            productImage = item["product_image"] as? String ?: item["product_image_url"] as? String,
                            createdAt = item["created_at"] as? String,
                            storeCurrency = item["store_currency"] as? String
                        )
                    }
                    // A fresh state replaces the old one, so a reload resets selectedFilter to
                    // "all".
                    _state.value = OffersState(isLoading = false, offers = offers, filteredOffers = offers)
                    trackOfferViews(offers)
                } else {
                    _state.value = _state.value.copy(isLoading = false, error = "تعذّر تحميل العروض")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(isLoading = false, error = "تعذّر تحميل العروض")
            }
        }
    }

    // Reports a view for each loaded offer; failures are ignored.
    private fun trackOfferViews(offers: List<Offer>) {
        viewModelScope.launch {
            offers.forEach { offer ->
                try {
                    // Each call is wrapped separately, so one failed report does not stop the
                    // rest.
                    api.viewOffer(offer.id, mapOf("source" to "offers_screen"))
                } catch (_: Exception) { }
            }
        }
    }

    fun filterOffers(filter: String) {
        // "discount" keeps offers whose priceBefore exceeds priceAfter and orders them by
        // fractional saving: 100→75 gives 0.25 and ranks above 50→40 at 0.2. "new" compares
        // createdAt as text and puts null dates last. Any other key shows all offers.
        val filtered = when (filter) {
            "discount" -> _state.value.offers.filter { it.priceBefore != null && it.priceBefore > it.priceAfter }
                .sortedByDescending { if (it.priceBefore != null) (it.priceBefore - it.priceAfter) / it.priceBefore else 0.0 }
            "new"      -> _state.value.offers.sortedByDescending { it.createdAt }
            else       -> _state.value.offers
        }
        _state.value = _state.value.copy(filteredOffers = filtered, selectedFilter = filter)
    }
}
