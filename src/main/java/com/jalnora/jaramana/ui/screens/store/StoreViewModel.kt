/*
 * Loads one store's page data from the API into a single StoreState flow that the screen observes,
 * and sends ratings and visit events back. loadStore fetches the store, the first product page and
 * the sections in parallel, then the rating and the offers one after another, all within ten
 * seconds, and publishes one finished state. refreshStore wraps loadStore with a refresh flag, and
 * loadMoreProducts appends further pages to the products that load produced. rateStore changes the
 * rating fields in place. Every writer copies the current state, except loadStore, which rebuilds
 * it.
 */
package com.jalnora.jaramana.ui.screens.store

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.data.model.StoreSection
import com.jalnora.jaramana.utils.DateUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Hilt supplies the API client and the preferences store; the only state shared between calls is
 * _state.
 */
@HiltViewModel
class StoreViewModel @Inject constructor(
    private val api:   ApiService,
    private val prefs: PreferencesManager
) : ViewModel() {

    /**
     * Holds all screen state; every method writes it from viewModelScope coroutines, and callers
     * see it read-only through state.
     */
    private val _state = MutableStateFlow(StoreState())
    val state: StateFlow<StoreState> = _state

    /**
     * Sets isRefreshing before the load starts because loadStore copies that flag into the fresh
     * state it builds; join then keeps the flag up until the whole load, error paths included, has
     * finished.
     */
    fun refreshStore(storeId: Int) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isRefreshing = true)
            loadStore(storeId).join()
            _state.value = _state.value.copy(isRefreshing = false)
        }
    }

    /**
     * Returns the launched Job so that callers such as refreshStore can wait for it.
     */
    fun loadStore(storeId: Int) =
        viewModelScope.launch {
            // This replaces the whole state, so earlier products, sections, selection and paging
            // are dropped before the new data arrives; only a running refresh's flag is kept.
            _state.value = StoreState(isLoading = true, isRefreshing = _state.value.isRefreshing)

            try {
                // The limit covers all five requests and the parsing; on expiry withTimeout throws
                // TimeoutCancellationException, caught at the bottom, and no partial data is
                // published.
                withTimeout(10_000) {  // أقصى مهلة 10 ثواني
                    // The three requests start together, so waiting on one does not delay the
                    // others; the rating and offers requests further down run one after another
                    // only after these return.
                    val storeDeferred    = async { api.getStore(storeId) }
                    val productDeferred  = async { api.getStoreProducts(storeId, page = 1, limit = 30) }
                    val sectionsDeferred = async { api.getStoreSections(storeId) }

                    val storeResp    = storeDeferred.await()
                    val productsResp = productDeferred.await()
                    val sectionsResp = sectionsDeferred.await()

                    // A failed store request discards the products and sections already fetched
                    // and also drops isRefreshing, since a fresh StoreState is built.
                    if (!storeResp.isSuccessful) {
                        _state.value = StoreState(isLoading = false, error = "تعذّر تحميل المتجر")
                        return@withTimeout
                    }

                    val raw   = storeResp.body()
                    // Accepts either a wrapped body whose "data" is a map or a bare store object
                    // recognised by its "id" key; anything else leaves store null while products
                    // and sections still load.
                    val sdata = (raw?.get("data") as? Map<*,*>) as? Map<String,Any?>
                        ?: raw?.let { if (it.containsKey("id")) it else null }

                    // Numbers are read only as Double, so an "id" of 12.0 becomes 12, and any
                    // other number type falls back to the default. isOpenNow is computed on the
                    // device from the working-hours JSON at load time, not taken from the
                    // response.
                    val store = sdata?.let {
                        val hoursJson = it["working_hours_json"] as? String
                        Store(
                            id               = (it["id"] as? Double)?.toInt() ?: storeId,
                            name             = it["name"] as? String ?: "",
                            description      = it["description"] as? String,
                            logoUrl          = it["logo_url"] as? String,
                            coverUrl         = it["cover_url"] as? String,
                            whatsapp         = it["whatsapp"] as? String ?: "",
                            city             = it["city"]     as? String ?: "",
                            street           = it["street"]   as? String,
                            workingHoursJson = hoursJson,
                            plan             = it["plan"] as? String ?: "basic",
                            isOpenNow        = if (DateUtils.isStoreOpenNow(hoursJson)) 1 else 0,
                            brandColor       = it["brand_color"] as? String,
                            arEnabled        = (it["ar_enabled"]  as? Double)?.toInt() ?: 0,
                            promotionsEnabled = (it["promotions_enabled"] as? Double)?.toInt() ?: 0,
                            // A store without its own symbol shows the app's saved currency.
                            currencySymbol   = it["currency_symbol"] as? String ?: ""
                        )
                    }

                    val prodRaw = productsResp.body()
                    // Only the map items in the list are kept; any other items are dropped without
                    // an error.
                    val products = when {
                        prodRaw?.get("data") is List<*> ->
                            (prodRaw["data"] as List<*>).filterIsInstance<Map<*,*>>()
                        prodRaw is List<*> ->
                            (prodRaw as List<*>).filterIsInstance<Map<*,*>>()
                        else -> emptyList()
                    }.map { p ->
                        @Suppress("UNCHECKED_CAST") val map = p as Map<String, Any?>
                        // Each first-page product takes the requested storeId, whereas
                        // parseProducts reads store_id from the item itself.
                        Product(
                            id             = (map["id"]          as? Double)?.toInt() ?: 0,
                            storeId        = storeId,
                            name           = map["name"]         as? String ?: "",
                            description    = map["description"]  as? String,
                            imageUrl       = map["image_url"]    as? String,
                            price          = map["price"]        as? Double ?: 0.0,
                            sectionId      = (map["section_id"]  as? Double)?.toInt(),
                            storeWhatsapp  = map["store_whatsapp"] as? String
                        )
                    }

                    // جلب التقييم
                    var avgRating = 0.0
                    var ratingCount = 0
                    var show = true
                    // A rating failure is ignored, leaving average 0.0, count 0 and the card
                    // shown; the load's own timeout is not a rating failure and ends the load.
                    try {
                        // Requested only after the three parallel calls have returned, so it has
                        // only what is left of the ten seconds.
                        val rResp = api.getStoreRating(storeId)
                        if (rResp.isSuccessful) {
                            val rData = (rResp.body()?.get("data") as? Map<String,Any?>)
                                ?: rResp.body() as? Map<String,Any?>
                            avgRating   = rData?.get("average") as? Double ?: 0.0
                            ratingCount = (rData?.get("count")  as? Double)?.toInt() ?: 0
                            // The card stays shown unless the response sets "hidden" to true; a
                            // missing or non-boolean value counts as not hidden.
                            show        = rData?.get("hidden") as? Boolean != true
                        }
                    } catch (e: TimeoutCancellationException) { throw e } catch (_: Exception) {}

                    val sections = if (sectionsResp.isSuccessful) {
                        val body = sectionsResp.body()

                        // جرّب أول "data" مباشرة، ثم جرّب أي قيمة في الـ Map
                        val dataList = body?.get("data") as? List<*>
                            ?: body?.values?.firstOrNull { it is List<*> } as? List<*>
                            ?: emptyList<Any>()

                        // Each item is cast to a map without a check, so a non-map item throws and
                        // the outer catch ends the whole load with the generic connection error. A
                        // missing is_active counts as 1.
                        dataList.map { s ->
                            val map = s as Map<String, Any?>
                            StoreSection(
                                id        = (map["id"]         as? Double)?.toInt() ?: 0,
                                storeId   = storeId,
                                name      = map["name"]        as? String ?: "",
                                sortOrder = (map["sort_order"] as? Double)?.toInt() ?: 0,
                                isActive  = (map["is_active"]  as? Double)?.toInt() ?: 1
                            )
                        }
                    } else emptyList()

                    // An offers failure or a missing "data" list gives an empty list rather than
                    // failing the load; the load's timeout still ends it.
                    val offersResp = try { api.getOffers(storeId = storeId) } catch (e: TimeoutCancellationException) { throw e } catch (_: Exception) { null }
                    // Anything but a successful response, including a caught exception that left
                    // offersResp null, gives an empty list.
                    val offers = if (offersResp?.isSuccessful == true) {
                        (offersResp.body()?.get("data") as? List<*>)?.map { o ->
                            @Suppress("UNCHECKED_CAST") val m = o as Map<String, Any?>
                            Offer(
                                id          = (m["id"]           as? Double)?.toInt() ?: 0,
                                storeId     = storeId,
                                productId   = (m["product_id"]   as? Double)?.toInt(),
                                title       = m["title"]          as? String ?: "",
                                priceBefore = m["price_before"]  as? Double,
                                priceAfter  = m["price_after"]   as? Double ?: 0.0,
                                expiresAt   = m["expires_at"]    as? String
                            )
                        } ?: emptyList()
                    } else emptyList()

                    // A saved rating above zero means this device already rated the store, so the
                    // rating card is hidden; for example, a saved 4 gives showRating false even
                    // when the server allows the card.
                    val savedRating = prefs.getStoreRating(storeId)
                    _state.value = StoreState(
                        isLoading     = false,
                        store         = store,
                        products      = products,
                        sections      = sections,
                        offers        = offers,
                        userRating    = savedRating,
                        storeRating   = avgRating,
                        ratingCount   = ratingCount,
                        showRating    = show && savedRating <= 0
                    )
                }
            } catch (_: TimeoutCancellationException) {
                // Both error paths copy the current state, which is still the loading state unless
                // a store failure already replaced it, so no earlier products or store remain to
                // show.
                _state.value = _state.value.copy(isLoading = false, error = "تعذّر الاتصال — تحقق من اتصالك بالإنترنت")
            } catch (_: Exception) {
                // Any other exception, including a failed cast while parsing, ends here with the
                // shorter message.
                _state.value = _state.value.copy(isLoading = false, error = "تعذّر الاتصال")
            }
        }

    /**
     * Toggles the selection: choosing the selected section again clears it to -1, and choosing
     * another replaces it. With 5 selected, 5 gives -1 and 7 gives 7.
     */
    fun selectSection(id: Int) {
        // نسجّل الـ section المختار في الـ state عند الحاجة
        _state.value = _state.value.copy(
            selectedSectionId = if (_state.value.selectedSectionId == id) -1 else id
        )
    }

    /**
     * Appends the next product page to the current list; it needs a prior successful loadStore,
     * because the store id comes from the loaded store.
     */
    fun loadMoreProducts() {
        val s = _state.value
        // Stops when the last page came back short, or when the in-flight flag shows that a page
        // request is still running.
        if (!s.hasMoreProducts || s.isLoadingMoreProducts) return
        val storeId   = s.store?.id ?: return
        // The page number and the id come from the snapshot taken before launching.
        val nextPage  = s.currentProductPage + 1
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingMoreProducts = true)
            try {
                val resp = api.getStoreProducts(storeId, page = nextPage, limit = 30)
                if (resp.isSuccessful) {
                    val newProds = parseProducts(resp.body())
                    // A full page of 30 items means more may follow, so 30 new items keep
                    // hasMoreProducts true while 12 set it false. The page counter advances only
                    // here, so a failed request retries the same page on the next call.
                    _state.value = _state.value.copy(
                        products           = _state.value.products + newProds,
                        currentProductPage = nextPage,
                        hasMoreProducts    = newProds.size >= 30,
                        isLoadingMoreProducts = false
                    )
                } else _state.value = _state.value.copy(isLoadingMoreProducts = false)
            } catch (_: Exception) {
                _state.value = _state.value.copy(isLoadingMoreProducts = false)
            }
        }
    }

    /**
     * Parses items the same way as loadStore's first page, except that store_id comes from each
     * item and defaults to 0.
     */
    private fun parseProducts(body: Map<String, Any?>?): List<Product> {
        val list = when {
            body?.get("data") is List<*> -> (body["data"] as List<*>).filterIsInstance<Map<*,*>>()
            body        is List<*>   -> (body        as List<*>).filterIsInstance<Map<*,*>>()
            else                     -> emptyList()
        }
        return list.map { p ->
            @Suppress("UNCHECKED_CAST") val m = p as Map<String, Any?>
            Product(
                id            = (m["id"]           as? Double)?.toInt() ?: 0,
                storeId       = (m["store_id"]     as? Double)?.toInt() ?: 0,
                name          = m["name"]           as? String ?: "",
                description   = m["description"]   as? String,
                imageUrl      = m["image_url"]      as? String,
                price         = m["price"]          as? Double ?: 0.0,
                sectionId     = (m["section_id"]   as? Double)?.toInt(),
                storeWhatsapp = m["store_whatsapp"] as? String
            )
        }
    }

    /**
     * Shows the chosen rating at once with isRating set, then sends it along with the user
     * identifier.
     */
    fun rateStore(storeId: Int, rating: Int, userIdentifier: String) {
        viewModelScope.launch {
            // تحديث فوري للـ UI
            _state.value = _state.value.copy(
                userRating = rating,
                isRating = true
            )
            try {
                val resp = api.rateStore(storeId, mapOf(
                    "rating"          to rating,
                    "user_identifier" to userIdentifier
                ))
                if (resp.isSuccessful) {
                    // The average and count are read only from "data" here, giving 0.0 and 0 when
                    // it is absent; the load path also accepts a bare body.
                    val data    = resp.body()?.get("data") as? Map<String, Any?>
                    val average = data?.get("average") as? Double ?: 0.0
                    val count   = (data?.get("count") as? Double)?.toInt() ?: 0
                    // Only a successful response saves the rating to preferences, so a later
                    // loadStore reads it back and keeps the card hidden; after a failure the shown
                    // rating is not saved.
                    prefs.saveStoreRating(storeId, rating)
                    _state.value = _state.value.copy(
                        userRating         = rating,
                        storeRating        = average,
                        ratingCount        = count,
                        isRating           = false,
                        showRating         = false  // ← أخفي بطاقة التقييم بعد الإرسال
                    )
                } else {
                    _state.value = _state.value.copy(isRating = false)
                }
            } catch (e: Exception) {
                Log.e("RatingDebug", "Exception: ${e.message}", e)
                _state.value = _state.value.copy(isRating = false)
            }
        }
    }

    /**
     * Sends the visit on the IO dispatcher without waiting; the result and any exception are
     * ignored, and state is left untouched.
     */
    fun trackVisit(storeId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try { api.visitStore(storeId) } catch (_: Exception) {}
        }
    }

    /**
     * Works like trackVisit, sending the store id in the request body with the offer id.
     */
    fun trackOfferView(offerId: Int, storeId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try { api.viewOffer(offerId, mapOf("store_id" to storeId)) } catch (_: Exception) {}
        }
    }
}
