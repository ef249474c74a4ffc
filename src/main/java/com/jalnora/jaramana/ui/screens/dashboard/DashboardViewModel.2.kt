package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.data.model.StoreSection
import com.jalnora.jaramana.utils.DateUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Builds the dashboard state for one store from the store, products, offers, sections, categories
 * and app settings responses.
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())
    
    /**
     * Loads page 1 of products, 20 per page, optionally filtered by section. A null section keeps
     * the current filter in state rather than clearing it.
     */
    fun loadDashboard(storeId: Int, token: String, section: Int? = null) {
        viewModelScope.launch {
            // Clears any earlier error so a retry starts clean. Existing store and products stay
            // visible while loading.
            _state.value = _state.value.copy(
                isLoading = true,
                error = null
            )
            // The calls run one after another. An exception from any call or from a hard cast ends
            // in the catch below, and no partial data is published.
            try {
                // Fetch everything first, then parse the responses
                val storeResp = api.getStore(storeId)
                // Reads showHidden from the current state, so toggling it takes effect on the next
                // load.
                val productsResp = api.getStoreProducts(storeId, section, 1, 20, _state.value.showHidden)
                // Only the offers call carries the bearer token.
                val offersResp = api.getStoreOffers(storeId, "Bearer $token")
                val sectionsResp = api.getStoreSections(storeId)
                val catsResp = api.getCategories()

                // Store info
                val store = if (storeResp.isSuccessful) {
                    // The store may come wrapped under "data" or as the bare object. A map with an
                    // "id" key is taken as the bare form.
                    val body = storeResp.body() as Map<*, *>?
                    val data = body?.get("data") as? Map<*, *> ?: if (body != null && body.containsKey("id")) body else null
                    data?.let { s ->
                        val hours = s["working_hours_json"] as? String
                        Store(
                            id = (s["id"] as? Double)?.toInt() ?: storeId,
                            name = s["name"] as? String ?: "",
                            description = s["description"] as? String,
                            logoUrl = s["logo_url"] as? String,
                            coverUrl = s["cover_url"] as? String,
                            whatsapp = s["whatsapp"] as? String ?: "",
                            city = s["city"] as? String ?: "",
                            street = s["street"] as? String,
                            workingHoursJson = hours,
                            plan = s["plan"] as? String ?: "basic",
                            productLimit = (s["product_limit"] as? Double)?.toInt() ?: 100,
                            subscriptionEnd = s["subscription_end"] as? String,
                            isOpenNow = if (DateUtils.isStoreOpenNow(hours)) 1 else 0,
                            brandColor = s["brand_color"] as? String,
                            flashSignalsEnabled = (s["flash_signals_enabled"] as? Double)?.toInt() ?: 0,
                            promotionsEnabled = (s["promotions_enabled"] as? Double)?.toInt() ?: 0,
                            currencySymbol = s["currency_symbol"] as? String ?: "\$"
                        )
                    }
                } else null

                // Products
                val productsBody = productsResp.body() as Map<*, *>?
                val productsData = productsBody?.get("data") as? List<*>
                    ?: productsBody as? List<*>
                    ?: emptyList<Any>()
                // Unlike the other lists, products are parsed without checking isSuccessful. A
                // failed response has no body here, so the list comes out empty.
                val products = productsData.filterIsInstance<Map<*, *>>().map { p ->
                    Product(
                        id = (p["id"] as? Double)?.toInt() ?: 0,
                        storeId = storeId,
                        name = p["name"] as? String ?: "",
                        description = p["description"] as? String,
                        images = p["images"] as? String,
                        imageUrl = p["image_url"] as? String,
                        price = (p["price"] as? Double) ?: 0.0,
                        categoryId = (p["category_id"] as? Double)?.toInt(),
                        sectionId = (p["section_id"] as? Double)?.toInt(),
                        isActive = (p["is_active"] as? Double)?.toInt() ?: 1,
                        priceUpdatedAt = p["price_updated_at"] as? String
                    )
                }
                // Read pagination metadata to know if there are more pages
                val pagination = productsBody?.get("pagination") as? Map<*, *>
                // A missing page count counts as one page, so no further pages are offered.
                val totalPages = (pagination?.get("pages") as? Double)?.toInt() ?: 1

                // Offers
                val activeOffers = if (offersResp.isSuccessful) {
                    val body = offersResp.body() as Map<*, *>?
                    val list = body?.get("data") as? List<*>
                        ?: body as? List<*>
                        ?: emptyList<Any>()
                    list.filterIsInstance<Map<*, *>>().map { o ->
                        Offer(
                            id = (o["id"] as? Double)?.toInt() ?: 0,
                            storeId = storeId,
                            productId = (o["product_id"] as? Double)?.toInt(),
                            title = o["title"] as? String ?: "",
                            description = o["description"] as? String,
                            priceBefore = o["price_before"] as? Double,
                            priceAfter = (o["price_after"] as? Double) ?: 0.0,
                            expiresAt = o["expires_at"] as? String,
                            productName = o["product_name"] as? String
                        )
                    }.filter { offer ->
                        // Keep offers without an expiry or whose expiry (UTC) is still ahead
                        if (offer.expiresAt == null) {
                            true
                        } else {
                            try {
                                val utc = TimeZone.getTimeZone("UTC")
                                // Patterns run longest first because parse accepts a leading match
                                // and ignores the rest. A shorter pattern tried earlier would
                                // match and drop the time part.
                                val date = listOf(
                                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "yyyy-MM-dd'T'HH:mm'Z'",
                                    "yyyy-MM-dd'T'HH:mm",
                                    "yyyy-MM-dd"
                                ).firstNotNullOfOrNull { pattern ->
                                    try {
                                        // A new formatter is made for each pattern since
                                        // SimpleDateFormat holds state. Locale.US keeps digit
                                        // parsing independent of the device locale.
                                        val format = SimpleDateFormat(pattern, Locale.US)
                                        // Times without a 'Z' are also read as UTC.
                                        format.timeZone = utc
                                        format.parse(offer.expiresAt!!)
                                    } catch (e: Exception) {
                                        null
                                    }
                                }
                                // An expiry that no pattern can parse drops the offer. An expiry
                                // equal to now is also dropped.
                                date != null && date.after(Date())
                            } catch (e: Exception) {
                                true
                            }
                        }
                    }
                } else emptyList()

                // Sections
                val sections = if (sectionsResp.isSuccessful) {
                    val body = sectionsResp.body() as Map<*, *>?
                    val list = body?.get("data") as? List<*>
                        ?: body?.values?.firstOrNull { it is List<*> } as? List<*>
                        ?: emptyList<Any>()
                    list.map {
                        // Each element is cast directly, so a non-map entry throws and the whole
                        // load reports an error.
                        val s = it as Map<*, *>
                        StoreSection(
                            id = (s["id"] as? Double)?.toInt() ?: 0,
                            storeId = storeId,
                            name = s["name"] as? String ?: "",
                            sortOrder = (s["sort_order"] as? Double)?.toInt() ?: 0,
                            isActive = (s["is_active"] as? Double)?.toInt() ?: 1
                        )
                    }
                } else emptyList()

                // Categories
                val categories = if (catsResp.isSuccessful) {
                    val body = catsResp.body() as Map<*, *>?
                    val list = body?.get("data") as? List<*> ?: emptyList<Any>()
                    list.filterIsInstance<Map<*, *>>().map {
                        Category(
                            id = (it["id"] as? Double)?.toInt() ?: 0,
                            name = it["name"] as? String ?: "",
                            icon = it["icon"] as? String
                        )
                    }
                } else emptyList()

                // Load global app settings (e.g. AI description toggle); on failure it stays enabled
                val aiDescEnabled = try {
                    // This runs after the other calls. Any failure here leaves AI descriptions
                    // enabled.
                    val settingsResp = api.getAppSettings()
                    val settingsBody = settingsResp.body() as Map<*, *>?
                    val settingsData = settingsBody?.get("data") as? Map<*, *> ?: settingsResp.body() as? Map<*, *>
                    // Only "0" or "false" disables the feature. A missing key leaves it enabled.
                    settingsData?.get("ai_description_enabled")?.toString() != "0" &&
                        settingsData?.get("ai_description_enabled")?.toString() != "false"
                } catch (e: Exception) { true }

                // Resets paging to page 1. More pages exist only when the server reports more than
                // one, e.g. pages=3 gives hasMore=true.
                _state.value = _state.value.copy(
                    isLoading = false,
                    store = store,
                    products = products,
                    productsPage = 1,
                    productsHasMore = 1 < totalPages,
                    productsLoadingMore = false,
                    filterSectionId = section ?: _state.value.filterSectionId,
                    activeOffers = activeOffers,
                    sections = sections,
                    categories = categories,
                    aiDescriptionEnabled = aiDescEnabled
                )
            } catch (e: Exception) {
                // On failure the previously loaded data stays in state, and only the error message
                // is set.
                _state.value = _state.value.copy(
                    isLoading = false,
                    productsLoadingMore = false,
                    error = "تعذّر تحميل البيانات"
                )
            }
        }
    }

}
