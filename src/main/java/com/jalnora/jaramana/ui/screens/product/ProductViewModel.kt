/*
 * Loads one product over the API into a state flow that the screen observes, and exposes the
 * delivery setting from preferences. loadProduct first resets the whole state to loading, then
 * replaces it with either a product or an error message. Because it resets rather than copies, an
 * earlier selected image index is lost on each reload. selectImage copies the current state with a
 * new index, and trackView sends a view request whose failures are ignored.
 */
package com.jalnora.jaramana.ui.screens.product

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.model.Product
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ProductViewModel @Inject constructor(
    private val api: ApiService,
    private val prefs: PreferencesManager
) : ViewModel() {

    /**
     * Turns the preferences flow into a StateFlow that reads false until the first value arrives,
     * and stops collecting 5 seconds after the last subscriber leaves.
     */
    val deliveryEnabled = prefs.deliveryEnabled.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)


    private val _state = MutableStateFlow(ProductState())
    /**
     * Read-only view of _state, so only this class can assign new values.
     */
    val state: StateFlow<ProductState> = _state

    fun loadProduct(storeId: Int, productId: Int) {
        viewModelScope.launch {
            // Builds a fresh state instead of copying, which clears any previous product, error
            // and image index before the request starts.
            _state.value = ProductState(isLoading = true)
            try {
                val resp = api.getProduct(storeId, productId)
                if (resp.isSuccessful) {
                    val body = resp.body()
                    // API returns { data: {...} }
                    val productMap = when {
                        // Prefers a nested map under data; the unchecked cast assumes that its
                        // keys are strings.
                        body?.get("data") is Map<*, *> -> body["data"] as Map<String, Any>
                        // A null body fails both checks and falls through to null, which leads to
                        // the error state.
                        body?.containsKey("id") == true -> body  // Fallback: direct object
                        else -> null
                    }
                    if (productMap != null) {
                        // Numeric fields are read as Double and converted with toInt, so 12.0
                        // gives 12. A missing or differently typed id falls back to the requested
                        // productId, price falls back to 0.0, ar_compatible to 0, and name to an
                        // empty string.
                        val product = Product(
                            id = (productMap["id"] as? Double)?.toInt() ?: productId,
                            storeId = storeId,
                            name = productMap["name"] as? String ?: "",
                            description = productMap["description"] as? String,
                            images = productMap["images"] as? String,
                            imageUrl = productMap["image_url"] as? String,
                            price = (productMap["price"] as? Double) ?: 0.0,
                            priceBefore = productMap["price_before"] as? Double,
                            priceAfter = productMap["price_after"] as? Double,
                            priceUpdatedAt = productMap["price_updated_at"] as? String,
                            arCompatible = (productMap["ar_compatible"] as? Double)?.toInt() ?: 0,
                            storeName = productMap["store_name"] as? String,
                            storeWhatsapp = productMap["store_whatsapp"] as? String,
                            currencySymbol = productMap["currency_symbol"] as? String,
                            storeCity = productMap["store_city"] as? String,
                            storeStreet = productMap["store_street"] as? String,
                            storeAddress = productMap["store_address"] as? String
                        )
                        // The success state holds only the product, and every other field takes
                        // its default, so selectedImageIndex starts again at 0.
                        _state.value = ProductState(isLoading = false, product = product)
                    } else {
                        // Reached when the body has neither a data map nor a top-level id.
                        _state.value = ProductState(isLoading = false, error = "تعذّر تحميل المنتج")
                    }
                } else {
                    // A non-successful HTTP response gets the same message as an unparseable body,
                    // so the screen cannot tell the two apart.
                    _state.value = ProductState(isLoading = false, error = "تعذّر تحميل المنتج")
                }
            } catch (e: Exception) {
                // Any exception thrown while calling or parsing ends here, with a message separate
                // from the failure cases above.
                _state.value = ProductState(isLoading = false, error = "تعذّر الاتصال")
            }
        }
    }

    fun selectImage(index: Int) {
        // The index is stored without a bounds check, so keeping it within the image count is left
        // to the caller.
        _state.value = _state.value.copy(selectedImageIndex = index)
    }

    fun trackView(storeId: Int, productId: Int) {
        // Runs on the IO dispatcher, separate from loadProduct, and swallows every exception, so a
        // failed view count never changes the state.
        viewModelScope.launch(Dispatchers.IO) {
            try { api.viewProduct(productId, mapOf("store_id" to storeId)) } catch (_: Exception) {}
        }
    }
}
