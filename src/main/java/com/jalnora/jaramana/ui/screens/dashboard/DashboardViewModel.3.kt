package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.model.Product
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val api: ApiService,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    private val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state

    fun loadMoreProducts() {
        val current = _state.value
        // Returns early when the last page is already loaded or a page request is still in flight.
        if (!current.hasMoreProducts || current.isLoadingMore) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingMore = true)
            try {
                // The page number, filter, store and visibility flag all come from the snapshot
                // taken before launch.
                val nextPage = current.productsPage + 1
                val response = api.getStoreProducts(
                    storeId     = current.storeId,
                    sectionId   = current.filterSectionId,
                    page        = nextPage,
                    limit       = 20,
                    showHidden  = current.showHidden
                )
                if (response.isSuccessful) {
                    val body = response.body()
                    // Numbers are read as Double and truncated with toInt. Entries that are not
                    // maps are dropped. A missing id becomes 0 and a missing is_active becomes 1.
                    val productList = (body?.get("data") as? List<*>)
                        ?.filterIsInstance<Map<String?, Any?>>()
                        ?.map { m ->
                            Product(
                                id          = (m["id"] as? Double)?.toInt()         ?: 0,
                                storeId     = current.storeId,
                                name        = m["name"] as? String ?: "",
                                description = m["description"] as? String,
                                images      = m["images"] as? String,
                                imageUrl    = m["image_url"] as? String,
                                price       = (m["price"] as? Double)               ?: 0.0,
                                categoryId  = (m["category_id"] as? Double)?.toInt(),
                                sectionId   = (m["section_id"] as? Double)?.toInt(),
                                isActive    = (m["is_active"] as? Double)?.toInt()  ?: 1,
                                priceUpdatedAt = m["price_updated_at"] as? String
                            )
                        } ?: emptyList()
                    val pagination = body?.get("pagination") as? Map<String, Any>
                    // Without pagination info, totalPages is 1, so no further pages are requested.
                    // For example, nextPage 2 of 5 keeps paging; nextPage 5 of 5 stops.
                    val totalPages = (pagination?.get("pages") as? Double)?.toInt() ?: 1
                    _state.value = _state.value.copy(
                        products         = current.products + productList,
                        productsPage     = nextPage,
                        hasMoreProducts  = nextPage < totalPages,
                        isLoadingMore    = false
                    )
                } else {
                    // On failure only the loading flag is cleared, so page and hasMoreProducts
                    // stay as they were and the next call asks for the same page again.
                    _state.value = _state.value.copy(isLoadingMore = false)
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(isLoadingMore = false)
            }
        }
    }

    fun setSectionFilter(sectionId: Int?) {
        // The filter is stored before reloading so later page loads send the same section.
        _state.value = _state.value.copy(filterSectionId = sectionId)
        loadDashboard(sectionId = sectionId)
    }

    fun selectTab(tab: Int) {
        _state.value = _state.value.copy(selectedTab = tab)
    }

    fun deleteProduct(productId: Int) {
        // Token and store are taken when the call is made, not when the request runs.
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                val r = api.deleteProduct(storeId, productId, "Bearer $token")
                if (r.isSuccessful) {
                    // On success the product is removed from the current list locally, without a
                    // reload.
                    _state.value = _state.value.copy(
                        products = _state.value.products.filter { it.id != productId },
                        messageText = "تم إخفاء المنتج"
                    )
                } else {
                    _state.value = _state.value.copy(error = "فشل إخفاء المنتج")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم")
            }
        }
    }

    fun forceDeleteProduct(productId: Int) {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                val r = api.forceDeleteProduct(storeId, productId, "Bearer $token")
                if (r.isSuccessful) {
                    _state.value = _state.value.copy(
                        products = _state.value.products.filter { it.id != productId },
                        messageText = "تم حذف المنتج نهائياً"
                    )
                } else {
                    _state.value = _state.value.copy(error = "فشل الحذف النهائي")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم")
            }
        }
    }

}
