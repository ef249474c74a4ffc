/*
 * Runs the search screen: one SearchState held in a StateFlow is rebuilt with copy() by every
 * action, so each write changes only the fields it names. At creation it loads categories, the
 * AI-search flag and the saved history. Typing goes through onQueryChange, which debounces into
 * search() and then fetches suggestions. search() and searchByCategory() load page 1 and record
 * the street filter in pageStreet, and loadMoreResults() appends later pages under that same
 * filter. Successful searches feed a history of at most 8 entries that is also saved to
 * PreferencesManager.
 */
package com.jalnora.jaramana.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.utils.DateUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val api: ApiService,
    private val prefs: PreferencesManager
) : ViewModel() {

    /**
     * Each update reads the current value and writes back a copy, so separate coroutines that
     * change different fields keep each other's changes.
     */
    private val _state = MutableStateFlow(SearchState())
    val state: StateFlow<SearchState> = _state

    /**
     * Holds either the 200 ms debounce coroutine from onQueryChange or the request coroutine from
     * search, so a single cancel() stops whichever of them is pending; searchByCategory's
     * coroutine is never stored here.
     */
    private var searchJob: Job? = null
    /** The street filter of the results' first page, which the later pages keep. */
    private var pageStreet: String? = null

    /**
     * The three loaders start independent coroutines with no set order; each one writes only its
     * own field (categories, isAiEnabled, searchHistory).
     */
    init {
        loadCategories()
        refreshSettings()
        loadSearchHistory()  // تحميل سجل البحث
    }

    /** تحميل سجل البحث */
    private fun loadSearchHistory() {
        viewModelScope.launch {
            val history = prefs.getSearchHistory()
            _state.value = _state.value.copy(searchHistory = history)
        }
    }

    /**
     * Any outcome other than a readable "1" or "true" leaves isAiEnabled false, whether that is a
     * non-success reply, a missing key or a thrown exception.
     */
    fun refreshSettings() {
        viewModelScope.launch {
            try {
                val settingsRes = api.getAppSettings()
                if (settingsRes.isSuccessful) {
                    // The settings may sit under a "data" object or form the body itself; if
                    // "data" is missing or is not a map, the whole body is read instead.
                    val settings = settingsRes.body()?.get("data") as? Map<*, *> ?: settingsRes.body()
                    val isAiEnabled = settings?.get("ai_search_enabled")?.toString() == "1" || settings?.get("ai_search_enabled")?.toString() == "true"
                    _state.value = _state.value.copy(isAiEnabled = isAiEnabled)
                } else {
                    _state.value = _state.value.copy(isAiEnabled = false)
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(isAiEnabled = false)
            }
        }
    }

    /**
     * On a non-success reply or any exception, categories stays as it was (empty at start), and no
     * error is shown.
     */
    private fun loadCategories() {
        viewModelScope.launch {
            try {
                val res = api.getCategories()
                if (res.isSuccessful) {
                    val data = res.body()
                    // نستخرج القائمة من data أو من أول قيمة من نوع قائمة
                    val rawList = (data?.get("data") as? List<*>)
                                  ?: (data?.values?.firstOrNull { it is List<*> } as? List<*>)
                                  ?: emptyList<Any?>()
                    // Each item is cast to a map without a check, so a non-map entry throws and
                    // the outer catch drops the whole list; numbers are read as Double and
                    // truncated, e.g. "id": 3.0 gives 3, and a missing or non-Double value gives
                    // 0.
                    val cats = rawList.map { item ->
                        val c = item as Map<*, *>
                        Category(
                            id         = (c["id"]         as? Double)?.toInt() ?: 0,
                            name       =  c["name"]       as? String ?: "",
                            icon       =  c["icon"]       as? String,
                            sortOrder  = (c["sort_order"] as? Double)?.toInt() ?: 0
                        )
                    }
                    _state.value = _state.value.copy(categories = cats)
                }
            } catch (_: Exception) {}
        }
    }

    fun onQueryChange(query: String) {
        // The query is stored at once, before the debounce, so fetchSuggestions can compare a late
        // reply against what the user has typed since.
        _state.value = _state.value.copy(query = query, error = null)
        searchJob?.cancel()
        // A blank query cancels any pending request, ends its loading and clears suggestions.
        // Products and stores already shown stay.
        if (query.isBlank()) {
            _state.value = _state.value.copy(suggestions = emptyList(), isSearching = false, isLoading = false)
            return
        }
        // Every keystroke within 200 ms cancels the previous delay, so typing "ab" and then "abc"
        // 150 ms later sends only "abc".
        searchJob = viewModelScope.launch {
            delay(200) // debounce
            // search cancels this same job, launches its own and clears the old suggestions there;
            // this query's suggestions are fetched after it, in a coroutine of their own.
            search(query)
            // Because this is launched in viewModelScope and not as a child of the job that
            // search() has just cancelled, it still starts; only this non-suspending launch
            // follows the cancel.
            viewModelScope.launch { fetchSuggestions(query) } // الاقتراحات بعد بدء البحث
        }
    }

    private suspend fun fetchSuggestions(query: String) {
        try {
            // Any failure or non-success reply leaves the suggestions as they are, which search()
            // has already emptied.
            val res = api.getSuggestions(query)
            if (res.isSuccessful) {
                // الـ API يُعيد {"data":["كلمة1",...]} — قراءة مباشرة من 'data'
                val data = res.body()
                @Suppress("UNCHECKED_CAST")
                val suggestions = (data?.get("data") as? List<String>) ?: emptyList()
                // A reply for a query the user has typed past is dropped.
                if (_state.value.query == query) _state.value = _state.value.copy(suggestions = suggestions)
            }
        } catch (_: Exception) {}
    }

    /**
     * The query defaults to the one in state, so a submit action can call search() with no
     * argument; a blank query returns without changing state.
     */
    fun search(query: String = _state.value.query) {
        if (query.isBlank()) return
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Paging restarts at page 1, and old suggestions, AI suggestions and any earlier error
            // are cleared before the request, so a new query never shows the previous one's extras.
            _state.value = _state.value.copy(
                error          = null,
                suggestions    = emptyList(),
                isLoading      = true,
                isSearching    = true,
                aiSuggestions  = emptyList(),
                noResults      = false,
                currentPage    = 1,
                hasMoreResults = true
            )
            try {
                // جلب المدينة والشارع من Prefs وإرسالهما للـ API
                val userCity = prefs.getUserCity() ?: ""
                val userStreet = prefs.getUserStreet() ?: ""
                // The street sent for page 1 is recorded so that loadMoreResults asks for later
                // pages with the same filter, even if the stored street changes in between.
                pageStreet = userStreet
                // Only page 1 is requested here, with 20 items per page; loadMoreResults requests
                // the pages after it.
                val res = api.search(query = query, city = userCity, street = userStreet, page = 1, limit = 20)
                if (res.isSuccessful) {
                    val data = res.body()
                    // Entries that are not maps are skipped, and missing fields fall back to 0,
                    // 0.0, an empty string or null.
                    val prods = (data?.get("data") as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { p ->
                        Product(
                            id              = (p["id"] as? Double)?.toInt() ?: 0,
                            storeId         = (p["store_id"] as? Double)?.toInt() ?: 0,
                            name            = p["name"] as? String ?: "",
                            imageUrl        = p["image_url"] as? String,
                            price           = p["price"] as? Double ?: 0.0,
                            storeName       = p["store_name"] as? String,
                            storeWhatsapp   = p["whatsapp"] as? String,
                            currencySymbol  = p["currency_symbol"] as? String
                        )
                    } ?: emptyList()
                    // Open-now is worked out on the device from working_hours_json at parse time
                    // and stored as 1 or 0, so it does not change until the next search.
                    val stores = (data?.get("stores") as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { s ->
                        Store(
                            id              = (s["id"] as? Double)?.toInt() ?: 0,
                            name            = s["name"] as? String ?: "",
                            logoUrl         = s["logo_url"] as? String,
                            whatsapp        = s["whatsapp"] as? String ?: "",
                            city            = s["city"] as? String ?: "",
                            street          = s["street"] as? String,
                            workingHoursJson= s["working_hours_json"] as? String,
                            isOpenNow       = if (DateUtils.isStoreOpenNow(s["working_hours_json"] as? String)) 1 else 0,
                            brandColor      = s["brand_color"] as? String
                        )
                    } ?: emptyList()

                    // no_results and ai_suggestions come from the server; if they are absent, the
                    // result is false and an empty list.
                    val noResults   = data?.get("no_results") as? Boolean ?: false
                    val aiSuggestions = (data?.get("ai_suggestions") as? List<*>)?.filterIsInstance<String>() ?: emptyList()

                    // قراءة الترقيم من الـ API لمعرفة هل هناك صفحات تالية
                    val pagination   = data?.get("pagination") as? Map<*, *>
                    // A missing pagination block counts as a single page, so hasMoreResults
                    // becomes false; "pages": 3.0 gives 3, so hasMoreResults is true.
                    val totalPages   = (pagination?.get("pages") as? Double)?.toInt() ?: 1

                    // allStores gets the same list as stores. The query is added to history only
                    // after a successful reply, never after an error or a cancellation.
                    _state.value = _state.value.copy(
                        isLoading      = false,
                        products       = prods,
                        stores         = stores,
                        allStores      = stores,
                        noResults      = noResults,
                        aiSuggestions  = aiSuggestions,
                        currentPage    = 1,
                        hasMoreResults = totalPages > 1
                    )
                    // حفظ في سجل البحث
                    addToHistory(query)
                } else {
                    // Products and stores from the previous search are left in place alongside
                    // this error.
                    _state.value = _state.value.copy(isLoading = false, error = "لم يتم العثور على نتائج")
                }
            } catch (e: CancellationException) {
                throw e // replaced by a newer search, which owns the state now
            } catch (e: Exception) {
                // Network or parsing failures set a different message from a non-success reply;
                // isSearching stays true either way.
                _state.value = _state.value.copy(isLoading = false, error = "تعذّر الاتصال")
            }
        }
    }

    /**
     * تحديث الفلتر المختار في الـ State — لا استدعاء API. يُحدَّث الواجهة فقط.
     */
    fun selectCategory(id: Int) {
        // Selecting the category that is already selected clears it to -1, e.g. with 4 selected,
        // choosing 4 gives -1 and choosing 5 gives 5.
        _state.value = _state.value.copy(
            selectedCategoryId   = if (_state.value.selectedCategoryId == id) -1 else id
        )
    }

    fun selectTab(tab: Int) {
        _state.value = _state.value.copy(selectedTabIndex = tab)
    }

    /**
     * تحميل الصفحة التالية من نتائج البحث
     */
    fun loadMoreResults() {
        // isLoadingMore blocks a second request while one is running, and hasMoreResults stops
        // paging after the last page; the page number and query are taken before the coroutine
        // starts.
        val s = _state.value
        if (s.isLoadingMore || !s.hasMoreResults) return
        val nextPage = s.currentPage + 1
        val q        = s.query
        if (q.isBlank()) return
        viewModelScope.launch {
            // The flag is raised before the request, and every outcome below lowers it again.
            _state.value = _state.value.copy(isLoadingMore = true)
            try {
                val userCity = prefs.getUserCity() ?: ""
                // pageStreet is what search() sent for page 1, or null after searchByCategory, so
                // later pages keep the first page's street filter, while the city is read again
                // from prefs.
                val res = api.search(query = q, city = userCity, street = pageStreet, page = nextPage, limit = 20)
                if (res.isSuccessful) {
                    val data = res.body()
                    val newProds = (data?.get("data") as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { p ->
                        Product(
                            id              = (p["id"] as? Double)?.toInt() ?: 0,
                            storeId         = (p["store_id"] as? Double)?.toInt() ?: 0,
                            name            = p["name"] as? String ?: "",
                            imageUrl        = p["image_url"] as? String,
                            price           = p["price"] as? Double ?: 0.0,
                            storeName       = p["store_name"] as? String,
                            storeWhatsapp   = p["whatsapp"] as? String,
                            currencySymbol  = p["currency_symbol"] as? String
                        )
                    } ?: emptyList()

                    val pagination = data?.get("pagination") as? Map<*, *>
                    val totalPages = (pagination?.get("pages") as? Double)?.toInt() ?: 1

                    // New products are added after the existing ones, and stores are not changed
                    // by later pages. With currentPage 1 and 3 pages, this call loads page 2 and
                    // hasMoreResults stays true (2 < 3); the next call loads page 3 and sets it
                    // false.
                    _state.value = _state.value.copy(
                        isLoadingMore  = false,
                        products       = _state.value.products + newProds,
                        currentPage    = nextPage,
                        hasMoreResults = nextPage < totalPages
                    )
                } else {
                    // currentPage does not advance on failure, so the next scroll asks for the
                    // same page again.
                    _state.value = _state.value.copy(isLoadingMore = false)
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(isLoadingMore = false)
            }
        }
    }

    fun clearSearch() {
        // Everything returns to SearchState defaults except categories and history, so the screen
        // keeps its filters and past queries.
        _state.value = SearchState(categories = _state.value.categories, searchHistory = _state.value.searchHistory)
    }

    /** إضافة كلمة للسجل */
    fun addToHistory(query: String) {
        // Single-character and blank queries are never recorded.
        if (query.isBlank() || query.length < 2) return
        val current = _state.value.searchHistory.toMutableList()
        // Removing the existing copy moves a repeated query to the front, e.g. [a, b, c] plus "b"
        // gives [b, a, c].
        current.remove(query)   // إزالة التكرار لإضافتها كأحدث
        current.add(0, query)
        // At most 8 entries are kept; the oldest is dropped first.
        val trimmed = current.take(8)  // الاحتفاظ بآخر 8 كلمات
        _state.value = _state.value.copy(searchHistory = trimmed)
        // The state updates at once, while saving runs in the background with the same trimmed
        // list.
        viewModelScope.launch { prefs.saveSearchHistory(trimmed) }
    }

    /** حذف السجل كاملاً */
    fun clearHistory() {
        _state.value = _state.value.copy(searchHistory = emptyList())
        // The in-memory list is cleared before the stored copy is removed.
        viewModelScope.launch { prefs.clearSearchHistory() }
    }

    /**
     * يضبط query = categoryName ثم يُجري البحث (متاجر + منتجات)
     */
    fun searchByCategory(categoryId: Int, categoryName: String) {
        // This runs outside searchJob, so typing afterwards does not cancel it. Paging restarts at
        // page 1, so scrolling asks for this query's page 2.
        _state.value = _state.value.copy(
            currentPage          = 1,
            hasMoreResults       = false,
            query                = categoryName,   // اسم القسم = query للـ backend
            selectedCategoryName = categoryName,
            products             = emptyList(),
            stores               = emptyList(),
            isLoading            = true,
            isSearching          = true,
            selectedCategoryId   = categoryId
        )
        // The old products and stores were cleared above before this request, so the screen shows
        // loading with empty lists.
        viewModelScope.launch {
            try {
                // إرسال المدينة مع الطلب
                val userCity = prefs.getUserCity() ?: ""
                // A category search uses no street filter, and loadMoreResults keeps it that way
                // for the pages after this one.
                pageStreet = null
                // نُمرر categoryName كـ query
                val res = api.search(query = categoryName, city = userCity)
                if (res.isSuccessful) {
                    val data = res.body()
                    val prods = (data?.get("data") as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { p ->
                        Product(
                            id              = (p["id"] as? Double)?.toInt() ?: 0,
                            storeId         = (p["store_id"] as? Double)?.toInt() ?: 0,
                            name            = p["name"] as? String ?: "",
                            imageUrl        = p["image_url"] as? String,
                            price           = p["price"] as? Double ?: 0.0,
                            storeName       = p["store_name"] as? String,
                            storeWhatsapp   = p["whatsapp"] as? String,
                            currencySymbol  = p["currency_symbol"] as? String
                        )
                    } ?: emptyList()
                    // Stores are mapped the same way as in search(), with open-now computed on the
                    // device, except that street is not read.
                    val stores = (data?.get("stores") as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { s ->
                        Store(
                            id              = (s["id"] as? Double)?.toInt() ?: 0,
                            name            = s["name"] as? String ?: "",
                            logoUrl         = s["logo_url"] as? String,
                            whatsapp        = s["whatsapp"] as? String ?: "",
                            city            = s["city"] as? String ?: "",
                            workingHoursJson= s["working_hours_json"] as? String,
                            isOpenNow       = if (DateUtils.isStoreOpenNow(s["working_hours_json"] as? String)) 1 else 0,
                            brandColor      = s["brand_color"] as? String
                        )
                    } ?: emptyList()
                    // A missing pagination block counts as one page, which turns paging off.
                    val totalPages = ((data?.get("pagination") as? Map<*, *>)?.get("pages") as? Double)?.toInt() ?: 1
                    // noResults is worked out here from both lists being empty instead of being
                    // read from the reply; aiSuggestions and allStores are left as they were.
                    _state.value = _state.value.copy(
                        isLoading        = false,
                        products         = prods,
                        stores           = stores,
                        noResults        = prods.isEmpty() && stores.isEmpty(),
                        hasMoreResults   = totalPages > 1
                    )
                } else {
                    // A failed category search only stops the loading indicator; no error is set,
                    // and the lists stay empty from the reset above.
                    _state.value = _state.value.copy(isLoading = false)
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(isLoading = false)
            }
        }
    }
}
