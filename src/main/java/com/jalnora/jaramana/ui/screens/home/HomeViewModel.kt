/*
 * Drives the home screen through one HomeState flow, which is filled by a cache-then-network load,
 * a background settings poll, paged store loading and two preference collectors. A load first
 * shows locally cached stores, categories and offers. It then runs superviseLoad under a 12-second
 * limit and turns a failure into an error message only when no cache was shown. Every five minutes
 * the poll reads the delivery and radio settings into the state and saves the delivery pair to
 * preferences. loadMoreStores appends further pages of 50 stores, which parseStores builds from
 * raw response maps.
 */
package com.jalnora.jaramana.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.CategoryDao
import com.jalnora.jaramana.data.local.OfferDao
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.local.StoreDao
import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.utils.DateUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONArray

@HiltViewModel
class HomeViewModel @Inject constructor(
    internal val api: ApiService,
    internal val storeDao: StoreDao,
    internal val categoryDao: CategoryDao,
    internal val offerDao: OfferDao,
    internal val prefs: PreferencesManager
) : ViewModel() {

    /**
     * Each update copies the current value with changed fields and assigns it back, and state
     * exposes the same flow read-only.
     */
    internal val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state

    /**
     * Holds the running page request so loadMoreStores can tell whether one is still active; it is
     * null before the first request.
     */
    private var loadMoreJob: Job? = null

    /**
     * The load, the poll and both collectors all run in viewModelScope, so they stop when the
     * ViewModel is cleared.
     */
    init {
        loadHomeData()
        startSettingsPolling()
        viewModelScope.launch {
            prefs.userCity.collect(CityStateCollector(this@HomeViewModel))
        }
        viewModelScope.launch {
            prefs.isDarkMode.collect(DarkModeCollector(this@HomeViewModel))
        }
    }

    fun selectRadioStation(index: Int) {
        // The index is stored as given, with no check against the size of radioStations.
        _state.value = _state.value.copy(selectedRadioIndex = index)
    }

    fun toggleDarkMode() {
        viewModelScope.launch {
            // Only the preference is written here and _state is left unchanged, so two quick calls
            // both read the same old value and save the same mode.
            val newMode = !_state.value.isDarkMode
            prefs.saveDarkMode(newMode)
        }
    }

    private fun startSettingsPolling() {
        viewModelScope.launch {
            while (true) {
                // The wait comes before the first request, so settings first arrive 300,000 ms (5
                // × 60 × 1000) after creation, and the loop ends only when the scope is cancelled.
                delay(5 * 60 * 1000L) // 5 دقائق
                // لا عرض للخطأ هنا — الـ polling في الخلفية بالكامل، فشله لا يجب أن
                // يظهر كشاشة خطأ شاملة.
                try {
                    val res = api.getAppSettings()
                    if (res.isSuccessful) {
                        val data = res.body()?.get("data") as? Map<String, Any>
                        // Delivery is on only for the exact string "true" and radio only for "1";
                        // a missing key, a number or any other text gives false.
                        val deliveryEnabled = data?.get("delivery_enabled") == "true"
                        val deliveryWhatsapp = data?.get("delivery_whatsapp_jaramana") as? String ?: ""
                        val radioEnabled = data?.get("radio_enabled") == "1"
                        val stationsJson = data?.get("radio_stations") as? String ?: "[]"
                        // Malformed station JSON empties the whole list. A station without a name
                        // gets the default label, and one without a streamUrl gets an empty URL.
                        val stations = try {
                            val arr = JSONArray(stationsJson)
                            (0 until arr.length()).map { i ->
                                val obj = arr.getJSONObject(i)
                                RadioStation(
                                    name = obj.optString("name", "إذاعة"),
                                    streamUrl = obj.optString("streamUrl", ""),
                                    logoUrl = obj.optString("logoUrl", null)
                                )
                            }
                        } catch (_: Exception) { emptyList<RadioStation>() }
                        // Only the four settings fields change, so loading flags, stores and the
                        // error are kept.
                        _state.value = _state.value.copy(
                            deliveryEnabled = deliveryEnabled,
                            deliveryWhatsapp = deliveryWhatsapp,
                            radioEnabled = radioEnabled,
                            radioStations = stations
                        )
                        // حفظ محلي لاستخدامه عند فتح صفحة تفاصيل المتجر
                        withContext(Dispatchers.IO) {
                            prefs.saveDeliverySettings(deliveryEnabled, deliveryWhatsapp)
                        }
                    }
                } catch (_: Exception) { }
            }
        }
    }

    fun refresh() { loadHomeData() }

    fun loadHomeData() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, isRefreshing = true, error = null)

            // 1) عرض الكاش المحلي فوراً ليرى المستخدم محتوى ولو بدون شبكة
            val cachedStores = withContext(Dispatchers.IO) { loadCachedStores() }
            // With an empty store cache, the category and offer caches are not read, and isLoading
            // stays true until the network step ends.
            if (cachedStores.isNotEmpty()) {
                val cachedCategories = withContext(Dispatchers.IO) { loadCachedCategories() }
                val cachedOffers = withContext(Dispatchers.IO) { loadCachedOffers() }
                val cachedStoresModel = cachedStores.map { s ->
                    Store(id = s.id, name = s.name, logoUrl = s.logoUrl, coverUrl = s.coverUrl,
                        whatsapp = s.whatsapp, city = s.city, street = s.street,
                        plan = s.plan, isOpenNow = s.isOpenNow, brandColor = s.brandColor, isFeatured = s.isFeatured)
                }
                // isRefreshing stays true so the screen can show cached content while the network
                // fetch is still running.
                _state.value = _state.value.copy(
                    isLoading = false,
                    isRefreshing = true,
                    stores = cachedStoresModel,
                    categories = cachedCategories.map { Category(it.id, it.name, it.icon, it.sortOrder) },
                    featuredStores = cachedStoresModel.filter { it.isFeatured == 1 },
                    offers = cachedOffers.map { Offer(id = it.id, storeId = it.storeId, title = it.title,
                        priceBefore = it.priceBefore, priceAfter = it.priceAfter, storeName = it.storeName, productImage = it.productImage) },
                    error = null
                )
            }

            // 2) جلب الشبكة في الخلفية تلقائياً بلا تفاعل من المستخدم
            try {
                // The 12-second limit covers the six parallel fetches of the loader (LoadHomeData.kt)
                // and its state update. A timeout lands in the TimeoutCancellationException branch,
                // any failed fetch in the Exception branch.
                withTimeout(12_000) {
                    superviseLoad()
                }
            } catch (e: TimeoutCancellationException) {
                // Without a cache the user gets a connection message; with a cache the cached
                // content stays on screen and only the loading flags clear.
                if (cachedStores.isEmpty()) {
                    _state.value = _state.value.copy(isLoading = false,
                        error = "تعذّر الاتصال — تحقق من اتصالك بالإنترنت",
                        isRefreshing = false)
                } else {
                    _state.value = _state.value.copy(isLoading = false, isRefreshing = false)
                }
            } catch (e: Exception) {
                if (cachedStores.isEmpty()) {
                    _state.value = _state.value.copy(isLoading = false,
                        error = "تعذّر الاتصال بالخادم",
                        isRefreshing = false)
                } else {
                    _state.value = _state.value.copy(isRefreshing = false)
                }
            }
        }
    }

    fun loadMoreStores() {
        // A call while a page is still on its way is dropped, so no page is appended twice.
        if (!_state.value.hasMoreStores || loadMoreJob?.isActive == true) return
        // currentPage advances only after a successful response, so a failed request asks for the
        // same page on the next call.
        val nextPage = _state.value.currentPage + 1
        loadMoreJob = viewModelScope.launch {
            try {
                val res = api.getStores(page = nextPage, limit = 50)
                if (res.isSuccessful) {
                    val more = parseStores(res.body())
                    _state.value = _state.value.copy(
                        stores = _state.value.stores + more,
                        currentPage = nextPage,
                        hasMoreStores = more.size >= 50
                    )
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Reads the "data" list of a response body into Store objects; a null body or a "data" value
     * that is not a list gives an empty list.
     */
    private fun parseStores(body: Map<String, Any>?): List<Store> {
        return (body?.get("data") as? List<*>)?.map {
            val m = it as Map<String, Any>
            // Open status is computed on the device from the working-hours JSON string and stored
            // as 1 or 0.
            val isOpenNow = DateUtils.isStoreOpenNow(m["working_hours_json"] as? String)
            Store(
                id = (m["id"] as? Double)?.toInt() ?: 0,
                name = m["name"] as? String ?: "",
                description = m["description"] as? String,
                logoUrl = m["logo_url"] as? String,
                coverUrl = m["cover_url"] as? String,
                whatsapp = m["whatsapp"] as? String ?: "",
                city = m["city"] as? String ?: "",
                street = m["street"] as? String,
                plan = m["plan"] as? String ?: "basic",
                isOpenNow = if (isOpenNow) 1 else 0,
                brandColor = m["brand_color"] as? String,
                arEnabled = (m["ar_enabled"] as? Double)?.toInt() ?: 0,
                isFeatured = (m["is_featured"] as? Double)?.toInt() ?: 0
            )
        } ?: emptyList()
    }
}
