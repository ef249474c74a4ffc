/*
 * Drives a store owner's dashboard: one DashboardState lives in a MutableStateFlow, and every
 * action replaces it with a modified copy. Once the stored session is known, loadDashboard fetches
 * the store, products, offers, sections, categories and app settings. It turns the loosely typed
 * JSON maps into model objects, with defaults for missing or mistyped fields. Each edit action
 * sends a request with a Bearer header built from the state's token. It then either patches the
 * lists in state directly or starts a full reload, and reports the result through successMessage
 * or error. Image uploads are shrunk to JPEG before sending. When one fails with an IOException,
 * it is saved through PendingUploadDao and a WorkManager job is scheduled to retry it once the
 * device is online.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PendingImageUpload
import com.jalnora.jaramana.data.local.PendingUploadDao
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.PromotionSubmission
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.data.model.StoreSection
import com.jalnora.jaramana.utils.DateUtils
import com.jalnora.jaramana.utils.ImageUploadWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Hilt supplies the API client, preferences, pending-upload DAO and application Context. The
 * application Context is used only for WorkManager. The Context passed into the upload methods is
 * used to read image URIs.
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    internal val api: ApiService,
    private val prefs: PreferencesManager,
    private val pendingDao: PendingUploadDao,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    /**
     * Holds the batch upload started by uploadProductImages, so that a new batch or
     * cancelImageUpload can stop the one still running. The single-image, logo and cover uploads
     * do not use it.
     */
    private var uploadJob: Job? = null

    /**
     * Every method writes through `_state.value = _state.value.copy(...)`, so each update keeps
     * all fields it does not name. Updates made from coroutines that overlap can overwrite each
     * other's copy.
     */
    internal val _state = MutableStateFlow(DashboardState())
    /**
     * Read-only view of the same flow for the UI; there is no separate cache.
     */
    val state: StateFlow<DashboardState> = _state

    init {
        // Reload the store's data whenever its session changes
        viewModelScope.launch {
            // combine waits until all three flows have emitted once, and until then the state
            // keeps its defaults.
            // DashboardStateUpdater stores a usable session and loads the dashboard for it.
            combine(prefs.storeToken, prefs.storeId, prefs.storeName, TokenIdNameTriple())
                .collect(DashboardStateUpdater(this@DashboardViewModel))
        }
    }

    /**
     * Cancelling makes the upload loop throw CancellationException at its next suspension point.
     * That upload rethrows it, so no later images are sent and onComplete is not called. Clearing
     * the field lets the next batch start fresh.
     */
    fun cancelImageUpload() {
        uploadJob?.cancel()
        uploadJob = null
    }

    // ── Image upload queue ────────────────────────────────────────────────────

    private fun schedulePendingUploadWorker() {
        // The work request only runs while the device has a connected network, so queued images
        // wait until the device is back online.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // A one-shot request; ImageUploadWorker is expected to read the pending rows from the
        // database itself, since no input data is attached here.
        val request = OneTimeWorkRequest.Builder(ImageUploadWorker::class.java)
            .setConstraints(constraints)
            .build()
        // The unique name with REPLACE keeps at most one queued sync. Queueing several images in a
        // row replaces any unfinished request under that name instead of stacking duplicates.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            "image_upload_sync",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    /**
     * Called from IOException handlers to remember an image for a later upload. It launches its
     * own coroutine, so the caller continues without waiting for the insert. No shown caller
     * passes metadata.
     */
    private fun queuePendingUpload(localUri: String, uploadType: String, metadata: String? = null) {
        viewModelScope.launch {
            // The row carries the storeId current at insert time, so an upload queued before a
            // session change stays tied to the earlier store.
            pendingDao.insert(PendingImageUpload(
                localUri = localUri,
                uploadType = uploadType,
                storeId = _state.value.storeId,
                metadata = metadata
            ))
            // Scheduling comes after the insert inside the same coroutine, so the worker cannot
            // start before the row exists.
            schedulePendingUploadWorker()
        }
    }


    /**
     * The defaults read storeId and token from state when the call is made, so calls with no
     * arguments reload the current session. The work runs in a new coroutine and the function
     * returns at once. Callers that set successMessage right after it set it before the reload
     * finishes. The reload's copies do not touch successMessage, so that message survives.
     */
    fun loadDashboard(storeId: Int = _state.value.storeId, token: String = _state.value.token, sectionId: Int? = null) {
        viewModelScope.launch {
            // Clears any old error so the UI shows only loading; existing store data stays visible
            // until the new result replaces it.
            _state.value = _state.value.copy(
                isLoading = true,
                error = null
            )
            // The requests run one after another in this coroutine. An exception from any of them,
            // or a failed cast while parsing, skips to the catch below. In that case all previous
            // lists are kept and only the error is set.
            try {
                // Fetch everything first, then parse the responses
                val storeResp = api.getStore(storeId)
                // Reads showHidden from the current state, so toggling it takes effect on the next
                // load. A null section reloads the filter already in state.
                val productsResp = api.getStoreProducts(storeId, sectionId ?: _state.value.filterSectionId, 1, 20, _state.value.showHidden)
                // Only the offers request sends the token; the store, products, sections and
                // categories requests here carry no authorization header.
                val offersResp = api.getStoreOffers(storeId, "Bearer $token")
                // Sections and categories are fetched on every load, even when only the product
                // filter changed.
                val sectionsResp = api.getStoreSections(storeId)
                // Categories are not tied to the store; the call takes no storeId.
                val catsResp = api.getCategories()

                // Store info
                val store = if (storeResp.isSuccessful) {
                    // Numeric fields are read as Double. A value of any other type fails the safe
                    // cast and the stated default applies; for example, a missing product_limit
                    // becomes 100.
                    val body = storeResp.body()
                    // Accepts either an envelope `{"data": {...}}` or the store object itself at
                    // the top level. The top-level form is used only if it has an "id" key;
                    // otherwise store becomes null.
                    val data = body?.get("data") as? Map<*, *> ?: if (body != null && body.containsKey("id")) body else null
                    data?.let { s ->
                        val hours = s["working_hours_json"] as? String
                        // isOpenNow is worked out on the device from the working-hours JSON at
                        // load time. It is not taken from the server and is not refreshed until
                        // the next load.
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
                val productsBody = productsResp.body()
                // The products response is not checked for success: a failed call usually has a
                // null body, which gives an empty list. The list is taken from "data", else from a
                // bare top-level list.
                val productsData = productsBody?.get("data") as? List<*>
                    ?: productsBody as? List<*>
                    ?: emptyList<Any>()
                // Items that are not JSON objects are dropped silently. storeId is taken from the
                // request, not from each item.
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
                // A missing pagination block counts as one page. For example, pages = 3 makes
                // hasMoreProducts true after this first page; pages = 1 makes it false.
                val totalPages = (pagination?.get("pages") as? Double)?.toInt() ?: 1

                // Offers
                val activeOffers = if (offersResp.isSuccessful) {
                    // Offers keep a separate success check. When that request fails the offer list
                    // is replaced with an empty one, while other sections of the dashboard still
                    // update.
                    val body = offersResp.body()
                    // Same envelope handling as products: "data" list first, then a bare list,
                    // else empty.
                    val list = body?.get("data") as? List<*>
                        ?: body as? List<*>
                        ?: emptyList<Any>()
                    // The expiry filter below runs after mapping, so expired offers never reach
                    // state and the UI does not need to filter them again.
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
                            // An offer with no expiry counts as open-ended and is always kept.
                            true
                        } else {
                            // The outer try guards the whole check. Any unexpected failure keeps
                            // the offer rather than hiding it.
                            try {
                                // All patterns read the text as UTC, including the ones without a
                                // literal 'Z' and the date-only form, which then means midnight
                                // UTC.
                                val utc = TimeZone.getTimeZone("UTC")
                                // Patterns are tried in order and the first one that parses wins.
                                // The full forms with seconds come before the shorter ones, so a
                                // full timestamp is not cut short by a looser pattern.
                                val date = listOf(
                                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                                    "yyyy-MM-dd'T'HH:mm:ss",
                                    "yyyy-MM-dd'T'HH:mm'Z'",
                                    "yyyy-MM-dd'T'HH:mm",
                                    "yyyy-MM-dd"
                                ).firstNotNullOfOrNull { pattern ->
                                    try {
                                        // A new formatter is made for each attempt.
                                        // SimpleDateFormat keeps internal state, and this avoids
                                        // sharing one across calls.
                                        val format = SimpleDateFormat(pattern, Locale.US)
                                        format.timeZone = utc
                                        // parse reads from the start of the text and may ignore
                                        // trailing characters, so a pattern can match a prefix of
                                        // a longer timestamp.
                                        format.parse(offer.expiresAt!!)
                                    } catch (e: Exception) {
                                        // A failed parse moves on to the next pattern instead of
                                        // ending the filter.
                                        null
                                    }
                                }
                                // If no pattern parses, date is null and the offer is dropped.
                                // Otherwise it is kept only while the expiry lies strictly after
                                // the device's current time.
                                date != null && date.after(Date())
                            } catch (e: Exception) {
                                // Only reached if something outside the per-pattern tries throws;
                                // the offer then stays visible.
                                true
                            }
                        }
                    }
                } else emptyList()

                // Sections
                val sections = if (sectionsResp.isSuccessful) {
                    // Sections accept three shapes: a "data" list, any other top-level value that
                    // is a list, or nothing at all.
                    val body = sectionsResp.body()
                    // The fallback takes the first list-valued entry of the body map, in the map's
                    // own key order.
                    val list = body?.get("data") as? List<*>
                        ?: body?.values?.firstOrNull { it is List<*> } as? List<*>
                        ?: emptyList<Any>()
                    // Unlike products and offers, items are not filtered by type here.
                    list.map {
                        // A hard cast: an item that is not a JSON object throws, which aborts the
                        // whole load into the catch block with the load error message.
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
                    // Categories are read only from a "data" list; a bare top-level list is not
                    // accepted here.
                    val body = catsResp.body()
                    // A successful response without "data" gives an empty category list.
                    val list = body?.get("data") as? List<*> ?: emptyList<Any>()
                    // Items that are not objects are skipped, and a missing id becomes 0.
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
                    // A separate try keeps a settings failure from affecting the rest of the
                    // dashboard load.
                    val settingsResp = api.getAppSettings()
                    // The HTTP status is not checked; a failed response simply has no usable body.
                    val settingsBody = settingsResp.body()
                    // Reads the flag from a "data" object if there is one, otherwise from the
                    // top-level body.
                    val settingsData = settingsBody?.get("data") as? Map<*, *> ?: settingsResp.body()
                    // The feature is disabled only when the value's text is exactly "0" or
                    // "false". A missing key, a null body or any other value leaves it enabled.
                    settingsData?.get("ai_description_enabled")?.toString() != "0" &&
                        settingsData?.get("ai_description_enabled")?.toString() != "false"
                } catch (e: Exception) { true }

                // One copy sets every loaded field at once, so observers never see a half-updated
                // dashboard. productsPage goes back to 1 and isLoadingMore is cleared, so paging
                // restarts from the new first page.
                _state.value = _state.value.copy(
                    isLoading = false,
                    store = store,
                    products = products,
                    productsPage = 1,
                    hasMoreProducts = 1 < totalPages,
                    isLoadingMore = false,
                    filterSectionId = sectionId ?: _state.value.filterSectionId,
                    offers = activeOffers,
                    sections = sections,
                    categories = categories,
                    aiDescriptionEnabled = aiDescEnabled
                )
            } catch (e: Exception) {
                // Only the loading flags and error change; products, offers, sections and store
                // keep their previous values.
                _state.value = _state.value.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    error = "تعذّر تحميل البيانات"
                )
            }
        }
    }

    /**
     * Appends the next page of products for the same section filter and hidden-products setting.
     */
    fun loadMoreProducts() {
        // The snapshot is taken before launching. Page number, filter, store and existing products
        // all come from the moment of the call.
        val current = _state.value
        // Stops when the last page has been reached or a page load is already running. A second
        // scroll trigger during a load does nothing.
        if (!current.hasMoreProducts || current.isLoadingMore) return
        viewModelScope.launch {
            // The flag is set inside the coroutine. The guard above read the state before it was
            // set, so it depends on calls arriving one after another on the main thread.
            _state.value = _state.value.copy(isLoadingMore = true)
            try {
                // Example: after the first load productsPage is 1, so this asks for page 2 with
                // the same page size of 20.
                val nextPage = current.productsPage + 1
                // Named arguments; ApiService's parameter names must stay section, page, limit and
                // showHidden for this call to compile.
                val response = api.getStoreProducts(
                    storeId     = current.storeId,
                    section     = current.filterSectionId,
                    page        = nextPage,
                    limit       = 20,
                    showHidden  = current.showHidden
                )
                // An HTTP failure only clears the loading flag. Page number and hasMoreProducts
                // stay as they were, so the next call retries the same page.
                if (response.isSuccessful) {
                    val body = response.body()
                    // Only a "data" list is read here, unlike loadDashboard, which also accepts a
                    // bare list. Items are mapped the same way.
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
                    // Missing pagination counts as one page, which sets hasMoreProducts to false.
                    val pagination = body?.get("pagination") as? Map<String, Any>
                    // Example: with pages = 3, loading page 2 gives 2 < 3, so more remain. Loading
                    // page 3 gives 3 < 3, false, and paging stops.
                    val totalPages = (pagination?.get("pages") as? Double)?.toInt() ?: 1
                    // New items are appended to the snapshot's list, not to the live state's list.
                    _state.value = _state.value.copy(
                        products         = current.products + productList,
                        productsPage     = nextPage,
                        hasMoreProducts  = nextPage < totalPages,
                        isLoadingMore    = false
                    )
                } else {
                    // Clears the flag so a later scroll can try again.
                    _state.value = _state.value.copy(isLoadingMore = false)
                }
            } catch (_: Exception) {
                // Network errors are swallowed without setting error, so paging failures stay
                // silent.
                _state.value = _state.value.copy(isLoadingMore = false)
            }
        }
    }

    /**
     * The filter is written to state first. Then loadDashboard runs with the same section, and the
     * request and the stored filter agree.
     */
    fun setSectionFilter(sectionId: Int?) {
        _state.value = _state.value.copy(filterSectionId = sectionId)
        // Passing null means "all sections". loadDashboard then falls back to the state's filter,
        // which was just set to null, so the request has no section.
        loadDashboard(sectionId = sectionId)
    }

    /**
     * Pure UI state; no data is reloaded when the tab changes.
     */
    fun selectTab(tab: Int) {
        _state.value = _state.value.copy(selectedTab = tab)
    }

    /**
     * Token and store are read before launching, so the request uses the session that was active
     * when the user acted.
     */
    fun deleteProduct(productId: Int) {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // Calls the ordinary product delete endpoint; the success message wording treats
                // it as hiding the product.
                val r = api.deleteProduct(storeId, productId, "Bearer $token")
                if (r.isSuccessful) {
                    // On success the item is removed from the local list without a reload,
                    // whatever the showHidden setting.
                    _state.value = _state.value.copy(
                        products = _state.value.products.filter { it.id != productId },
                        successMessage = "تم إخفاء المنتج"
                    )
                } else {
                    // A rejected request sets only error; the product stays in the list.
                    _state.value = _state.value.copy(error = "فشل إخفاء المنتج")
                }
            } catch (e: Exception) {
                // A network exception gets the generic connection message used by several actions
                // in this class.
                _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم")
            }
        }
    }

    /**
     * Same flow as deleteProduct, but against the force-delete endpoint and with its own messages.
     */
    fun forceDeleteProduct(productId: Int) {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // The auth header is built from the token captured before launch.
                val r = api.forceDeleteProduct(storeId, productId, "Bearer $token")
                if (r.isSuccessful) {
                    // The product is dropped locally; no reload follows.
                    _state.value = _state.value.copy(
                        products = _state.value.products.filter { it.id != productId },
                        successMessage = "تم حذف المنتج نهائياً"
                    )
                } else {
                    // An HTTP failure leaves the list untouched.
                    _state.value = _state.value.copy(error = "فشل الحذف النهائي")
                }
            } catch (e: Exception) {
                // Same connection message as the other actions.
                _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم")
            }
        }
    }

    /**
     * Flips visibility on the server and then reloads, so the list reflects the current showHidden
     * setting.
     */
    fun toggleProductActive(productId: Int, currentIsActive: Int) {
        val token = _state.value.token
        val storeId = _state.value.storeId
        // Only 1 counts as active: 1 becomes 0, while 0 or any other value becomes 1.
        val newIsActive = if (currentIsActive == 1) 0 else 1
        viewModelScope.launch {
            try {
                // Sends a partial update with only is_active; other product fields are not
                // included.
                val resp = api.updateProduct(storeId, productId, "Bearer $token", mapOf("is_active" to newIsActive))
                if (resp.isSuccessful) {
                    // A full reload instead of a local patch, because a newly hidden product may
                    // have to leave the list when showHidden is 0.
                    loadDashboard()
                    // The message depends on the new value: one text when the product is shown,
                    // another when it is hidden.
                    _state.value = _state.value.copy(
                        successMessage = if (newIsActive == 1) "✅ تم إظهار المنتج" else "🚫 تم إخفاء المنتج"
                    )
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * The UI should call this after showing a message; otherwise the same message stays in state.
     */
    fun clearMessages() {
        _state.value = _state.value.copy(error = null, successMessage = null)
    }

    /** تبديل عرض المنتجات المخفية (is_active=0) */
    fun toggleShowHidden() {
        // Flips between 0 and 1; any value other than 0 becomes 0.
        val newVal = if (_state.value.showHidden == 0) 1 else 0
        // Written before the reload, because loadDashboard reads showHidden from state when it
        // builds the products request.
        _state.value = _state.value.copy(showHidden = newVal)
        loadDashboard()
    }

    /**
     * Uploads up to five images and hands back the URLs that succeeded, in input order, on the
     * main thread. Images that fail are left out, so the result may be shorter than the input.
     */
    fun uploadProductImages(uris: List<String>, context: Context, onComplete: (List<String>) -> Unit) {
        // Starting a new batch cancels any batch still running. The cancelled batch's onComplete
        // is not called.
        uploadJob?.cancel()
        // Runs on the IO dispatcher because reading the content URI, decoding and compressing all
        // block.
        uploadJob = viewModelScope.launch(Dispatchers.IO) {
            val urls = mutableListOf<String>()
            val token = _state.value.token
            // URIs after the fifth are ignored and neither uploaded nor queued.
            uris.take(5).forEach { uriStr: String ->
                try {
                    // Each image has its own try, so one failure does not stop the rest of the
                    // batch.
                    val uri = Uri.parse(uriStr)
                    // A URI that cannot be opened is skipped; this return acts like continue for
                    // the forEach.
                    val inputStream = context.contentResolver.openInputStream(uri) ?: return@forEach
                    // The whole file is read into memory before decoding; the stream is closed
                    // only after a successful read.
                    val original = inputStream.readBytes()
                    inputStream.close()
                    
                    // Bytes that are not a decodable image give null, and the original bytes are
                    // sent unchanged.
                    val bitmap = BitmapFactory.decodeByteArray(original, 0, original.size)
                    // Large images are scaled to fit within 1200 pixels on the longer side and
                    // always re-encoded as JPEG at quality 85.
                    val compressedBytes = if (bitmap != null) {
                        val maxSize = 1200
                        // Only images larger than the limit are scaled; smaller ones are only
                        // re-encoded.
                        val scaled = if (bitmap.width > maxSize || bitmap.height > maxSize) {
                            // The smaller ratio keeps the aspect ratio. Example: 4000x3000 gives
                            // ratios 0.3 and 0.4, so 0.3 is used and the result is 1200x900.
                            val ratio = minOf(maxSize.toFloat() / bitmap.width, maxSize.toFloat() / bitmap.height)
                            // Filtering is on, which gives a smoother downscale; sizes are cut to
                            // whole pixels.
                            Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
                        } else bitmap
                        // JPEG output replaces formats such as PNG, which can change how
                        // transparent areas look.
                        val out = ByteArrayOutputStream()
                        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
                        val res = out.toByteArray()
                        // The scaled copy is freed only if it is a separate bitmap, so the
                        // original is not recycled twice.
                        if (scaled != bitmap) scaled.recycle()
                        // Bitmaps are freed right away, so a batch of five full-size photos does
                        // not keep decoded pixels in memory.
                        bitmap.recycle()
                        res
                    } else original

                    // The content type is always image/jpeg, even when the original bytes are sent
                    // because decoding failed.
                    val reqBody = compressedBytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                    // The field name "file" and a millisecond-based file name go into the
                    // multipart part.
                    val part = MultipartBody.Part.createFormData("file", "product_${System.currentTimeMillis()}.jpg", reqBody)
                    // Uses the token read when the batch started.
                    val resp = api.uploadImage("Bearer $token", part)
                    // A failed response or a body with no URL just skips the image; it is not
                    // queued.
                    if (resp.isSuccessful) {
                        val data = resp.body()
                        val inner = data?.get("data") as? Map<*, *>
                        // The URL is looked up in three places in order: data.url, then top-level
                        // url, then top-level imageUrl.
                        val url = inner?.get("url") as? String 
                            ?: data?.get("url") as? String 
                            ?: data?.get("imageUrl") as? String
                        if (url != null) urls.add(url)
                    }
                } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                    // Rethrown so that cancellation stops the loop; the general catch below would
                    // otherwise swallow it.
                    throw e 
                } catch (e: IOException) {
                    // 🔄 لا شبكة — احفظه للرفع لاحقاً (الصورة الأصلية من URI بدون ضغط)
                    queuePendingUpload(uriStr, "product")
                } catch (_: Exception) {
                    // فشل تقني — تجاوز هذه الصورة
                }
            }
            // Switches to the main thread before the callback, so UI code can use the list
            // directly.
            withContext(Dispatchers.Main) { onComplete(urls) }
        }
    }

    /**
     * Lets the UI report its own validation errors through the same error field.
     */
    fun setError(message: String) {
        _state.value = _state.value.copy(error = message)
    }

    /**
     * Creates an offer and reloads on success. An HTTP failure changes nothing and shows no
     * message.
     */
    fun addOffer(
        title: String,
        description: String,
        productId: Int?,
        priceBefore: Double?,
        priceAfter: Double,
        expiresAt: String?
    ) {
        // Session values are taken before launching, as in the other actions.
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // Optional values are left out of the body instead of sent as null; title,
                // price_after and description are always sent.
                val body = buildMap<String, Any> {
                    put("title", title)
                    put("price_after", priceAfter)
                    put("description", description)
                    productId?.let { put("product_id", it) }
                    priceBefore?.let { put("price_before", it) }
                    expiresAt?.let { put("expires_at", it) }
                }
                // The store id goes in the path and the session goes in the header.
                val resp = api.addOffer(storeId, "Bearer $token", body)
                if (resp.isSuccessful) {
                    // A full reload brings the new offer in through the same parsing and expiry
                    // filtering as other offers.
                    loadDashboard()
                }
            } catch (_: Exception) {
                // Only exceptions set an error here.
                _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم")
            }
        }
    }

    /**
     * Deletes an offer, reloads, then sets the success message.
     */
    fun deleteOffer(offerId: Int) {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // The offer id comes straight from the caller; there is no local check that it
                // exists.
                val resp = api.deleteOffer(storeId, offerId, "Bearer $token")
                if (resp.isSuccessful) {
                    // The reload runs in its own coroutine, and the success message set on the
                    // next line survives it.
                    loadDashboard()
                    // Set after starting the reload; loadDashboard clears error but leaves
                    // successMessage unchanged.
                    _state.value = _state.value.copy(successMessage = "تم حذف العرض")
                } else {
                    // An HTTP failure keeps the offer in the list.
                    _state.value = _state.value.copy(error = "فشل حذف العرض")
                }
            } catch (_: Exception) {
                // Generic connection message.
                _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم")
            }
        }
    }

    // ─── Send Promotion ───────────────────────────────
    fun sendPromotion(
        title:      String,
        body:       String,
        scope:      String,
        targetType: String,
        productId:  Int?,
        onSuccess:  () -> Unit,
        onError:    () -> Unit = {},
    ) {
        // Sends the promotion directly and reports through the callbacks instead of through state
        // messages.
        val token   = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // target_id may be null and is sent as a null entry, not left out, since mapOf
                // keeps null values.
                val r = api.sendPromotion(storeId, "Bearer $token", mapOf(
                    "type"      to targetType,
                    "target_id" to productId,
                    "title"     to title,
                    "body"      to body,
                    "scope"     to scope,
                ))
                // onSuccess runs right after the reload starts, not after it finishes.
                if (r.isSuccessful) { loadDashboard(); onSuccess() }
                else onError()
            } catch (e: Exception) { onError() }
        }
    }

    /**
     * Same request shape as sendPromotion but to the submit endpoint. On success it refreshes the
     * promotion history instead of the dashboard.
     */
    fun submitPromotionForReview(
        title:      String,
        bodyAr:     String,
        sendTo:     String,
        targetType: String,
        targetId:   Int?,
        onSuccess:  () -> Unit,
        onError:    () -> Unit = {},
    ) {
        // Read before launching, so the submit uses the session current at the time of the call.
        val token   = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // Keys match sendPromotion: bodyAr goes under "body" and sendTo under "scope".
                val r = api.submitPromotion(storeId, "Bearer $token", mapOf(
                    "type"      to targetType,
                    "target_id" to targetId,
                    "title"     to title,
                    "body"      to bodyAr,
                    "scope"     to sendTo,
                ))
                // The history reload starts before onSuccess runs, and onSuccess does not wait for
                // it.
                if (r.isSuccessful) { loadPromotionHistory(); onSuccess() }
                else onError()
            } catch (e: Exception) { onError() }
        }
    }

    /**
     * Replaces promotionHistory with the server's list; it is not part of loadDashboard.
     */
    fun loadPromotionHistory() {
        val token   = _state.value.token
        val storeId = _state.value.storeId
        // With a blank token or a store id of 0 it returns without a request, so calls before a
        // session exists do nothing.
        if (token.isBlank() || storeId == 0) return
        viewModelScope.launch {
            try {
                // Failures of any kind leave the old history in place and show no message.
                val r = api.getStorePromotions(storeId, "Bearer $token")
                if (r.isSuccessful) {
                    // Only a "data" list is read; without one the history becomes empty.
                    val raw = r.body()?.get("data") as? List<*> ?: emptyList<Any>()
                    // Each item is hard-cast to a map, so one item that is not an object throws.
                    // The catch below then keeps the old history.
                    val list = raw.map { item -> parsePromotionSubmission(item as Map<String, Any?>) }
                    // The whole list is replaced, not merged.
                    _state.value = _state.value.copy(promotionHistory = list)
                }
            } catch (e: Exception) {}
        }
    }

    // Builds a submission from one raw JSON object, with defaults for missing or mistyped values.
    private fun parsePromotionSubmission(m: Map<String, Any?>): PromotionSubmission =
        PromotionSubmission(
            id               = (m["id"] as? Number)?.toInt() ?: 0,
            storeId          = (m["store_id"] as? Number)?.toInt() ?: 0,
            type             = m["type"] as? String ?: "",
            targetId         = (m["target_id"] as? Number)?.toInt(),
            title            = m["title"] as? String ?: "",
            body             = m["body"] as? String ?: "",
            scope            = m["scope"] as? String ?: "all",
            targetCity       = m["target_city"] as? String,
            status           = m["status"] as? String ?: "pending",
            rejectionReason  = m["rejection_reason"] as? String,
            recipientsCount  = (m["recipients_count"] as? Number)?.toInt(),
            submittedAt      = m["submitted_at"] as? String,
            sentAt           = m["sent_at"] as? String,
        )

    // ─── Add product ─────────────────────────────────
    // ─── إضافة منتج ──────────────────────────────────────────
    fun addProduct(
        name:        String,
        description: String,
        price:       Double,
        categoryId:  Int?,
        sectionId:   Int?            = null,
        imageUrls:   List<String>    = emptyList(),
        onSuccess:   () -> Unit      = {},
        onError:     () -> Unit      = {},
    ) {
        // The store id is read before launching, but the token is resolved inside the coroutine so
        // the preference fallback can suspend.
        val storeId = _state.value.storeId
        viewModelScope.launch {
            // If the state has no token yet, the saved token from preferences is used. If both are
            // missing, an empty token is sent.
            val token   = _state.value.token.takeIf { it.isNotBlank() }
                ?: (prefs.getStoreToken() ?: "")
            val authHeader = "Bearer $token"

            try {
                // New products are always created as active.
                val body = mutableMapOf<String, Any>("name" to name, "price" to price, "is_active" to 1)
                // Blank descriptions and null ids are left out of the body instead of sent empty.
                if (description.isNotBlank()) body["description"] = description
                if (categoryId != null) body["category_id"] = categoryId
                if (sectionId  != null) body["section_id"]  = sectionId
                // The first URL becomes the main image, and the full ordered list is sent as a
                // JSON array string.
                if (imageUrls.isNotEmpty()) {
                    body["image_url"] = imageUrls.first()
                    body["images"]    = org.json.JSONArray(imageUrls).toString()
                }
                // The store id goes in the path; the header comes from the token resolved above.
                val r = api.addProduct(storeId, authHeader, body)
                // On success: reload, success message, then onSuccess. onSuccess runs before the
                // reload finishes.
                if (r.isSuccessful) {
                    loadDashboard()   // تحديث الـ state
                    _state.value = _state.value.copy(
                        successMessage = "✅ تم إضافة المنتج بنجاح"
                    )
                    onSuccess()
                } else {
                    // استخراج رسالة الخطأ من الـ 403
                    val errBody = r.errorBody()?.string()
                    // Error mapping: a 403 whose body mentions "subscription" gets the
                    // subscription message, and a 403 mentioning "limit" gets the product-limit
                    // message. Anything else gets a message with the code, for example 500.
                    val msg = if (r.code() == 403 && errBody?.contains("subscription") == true)
                        "لا يوجد اشتراك نشط أو انتهى اشتراكك"
                    else if (r.code() == 403 && errBody?.contains("limit") == true)
                        "وصلت للحد الأقصى من المنتجات"
                    else "فشل إضافة المنتج: ${r.code()}"
                    // The error is set before onError, so the UI can read it inside the callback.
                    _state.value = _state.value.copy(error = msg)
                    onError()
                }
            } catch (e: Exception) {
                // Exceptions, including network failures, get a message suggesting the user check
                // the connection.
                _state.value = _state.value.copy(error = "تعذّر الاتصال — تحقق من اتصالك بالإنترنت")
                onError()
            }
        }
    }

    // ─── تعديل منتج ────────────────────────
    fun updateProduct(
        productId:   Int,
        name:        String,
        description: String,
        price:       Double,
        categoryId:  Int?,
        sectionId:   Int?         = null,
        imageUrls:   List<String> = emptyList(),
        onSuccess:   () -> Unit   = {},
        onError:     () -> Unit   = {},
    ) {
        // Token and store are captured before launching; unlike addProduct, there is no preference
        // fallback.
        val token   = _state.value.token
        val storeId = _state.value.storeId
        val auth    = "Bearer $token"
        viewModelScope.launch {
            try {
                // Each update resends name and price. is_active is not sent, so visibility stays
                // as it was.
                val body = mutableMapOf<String, Any>("name" to name, "price" to price)
                if (description.isNotBlank()) body["description"] = description
                if (categoryId != null) body["category_id"] = categoryId
                if (sectionId  != null) body["section_id"]  = sectionId
                // The image list replaces the stored one as a whole, so callers must pass every
                // image to keep, not just new ones.
                if (imageUrls.isNotEmpty()) {
                    body["image_url"] = imageUrls.first()
                    body["images"]    = org.json.JSONArray(imageUrls).toString()
                } else {
                    // لا رابط جديد → امسح الصور القديمة (يمثّل "حذف صورة")
                    body["image_url"] = ""
                    // With an empty list, both image fields are sent as empty strings and the
                    // product's images are cleared on the server.
                    body["images"]    = ""
                }

                // Same update endpoint as toggleProductActive, but with the full editable set of
                // fields.
                val r = api.updateProduct(storeId, productId, auth, body)
                // Reload first, then the message and the callback.
                if (r.isSuccessful) {
                    loadDashboard()
                    _state.value = _state.value.copy(successMessage = "✅ تم تحديث المنتج بنجاح")
                    onSuccess()
                } else {
                    // The status code is shown in the message.
                    _state.value = _state.value.copy(error = "فشل تحديث المنتج: ${r.code()}")
                    onError()
                }
            } catch (e: Exception) {
                // A short connection message, separate from addProduct's.
                _state.value = _state.value.copy(error = "تعذّر الاتصال")
                onError()
            }
        }
    }

    // The actions below report through successMessage on success and error on failure, never
    // both in one update.
    fun updateOffer(
        offerId: Int,
        title: String?,
        priceBefore: Double?,
        priceAfter: Double?,
        expiresAt: String?,
        onSuccess: () -> Unit,
    ) {
        // Captured before launching, as in the other actions.
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // Partial update: only non-null arguments are sent. With every field null the body
                // is empty.
                val body = mutableMapOf<String, Any>()
                if (title != null) body["title"] = title
                if (priceBefore != null) body["price_before"] = priceBefore
                if (priceAfter != null) body["price_after"] = priceAfter
                if (expiresAt != null) body["expires_at"] = expiresAt
                // Unlike addOffer, the offer id goes in the path.
                val resp = api.updateOffer(storeId, offerId, "Bearer $token", body)
                // Here the message is set before the reload starts; onSuccess runs only on
                // success.
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(successMessage = "✅ تم تحديث العرض")
                    loadDashboard()
                    onSuccess()
                } else {
                    // On failure onSuccess is not called and there is no error callback, so the
                    // caller finds out only through state.
                    _state.value = _state.value.copy(error = "فشل تحديث العرض")
                }
            } catch (_: Exception) {
                // Exceptions get their own short message.
                _state.value = _state.value.copy(error = "تعذّر التعديل")
            }
        }
    }

    /**
     * Saves the editable store profile and then reloads. onDone always runs at the end, so the
     * caller can close a busy indicator.
     */
    fun updateStoreSettings(
        name: String,
        description: String,
        whatsapp: String,
        city: String,
        street: String,
        brandColor: String,
        workingHoursJson: String,
        logoUrl: String = "",
        coverUrl: String = "",
        isOpenNow: Int = -1,
        onDone: () -> Unit,
    ) {
        // Captured before launching.
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // The text fields are always sent, even when empty, so an empty argument clears
                // that field on the server.
                val body = buildMap<String, Any> {
                    put("name", name)
                    put("description", description)
                    put("whatsapp", whatsapp)
                    put("city", city)
                    put("street", street)
                    put("brand_color", brandColor)
                    put("working_hours_json", workingHoursJson)
                    // An empty logo or cover URL means "leave unchanged", not "clear". Clearing
                    // uses deleteLogo or deleteCover.
                    if (logoUrl.isNotEmpty()) put("logo_url", logoUrl)
                    if (coverUrl.isNotEmpty()) put("cover_url", coverUrl)
                    // The default of -1 leaves the open flag out; 0 or 1 is sent as given.
                    if (isOpenNow >= 0) put("is_open_now", isOpenNow)
                }
                // The store's whole profile goes through one update call.
                val resp = api.updateStore(storeId, "Bearer $token", body)
                if (resp.isSuccessful) {
                    // The message is set before the reload starts and stays through it.
                    _state.value = _state.value.copy(successMessage = "✅ تم حفظ الإعدادات")
                    loadDashboard()
                } else {
                    // Up to 200 characters of the server's error body are shown. If reading it
                    // fails, a fixed unknown-error text is used.
                    val err = try { resp.errorBody()?.string()?.take(200) ?: "خطأ غير معروف" } catch(_:Exception){"خطأ غير معروف"}
                    _state.value = _state.value.copy(error = "فشل الحفظ: $err")
                }
            } catch (e: Exception) {
                // The exception text is cut to 100 characters; a null message appears as "null" in
                // the template.
                _state.value = _state.value.copy(error = "تعذّر الحفظ: ${e.message?.take(100)}")
            }
            // Runs after success, an HTTP failure or an exception alike.
            onDone()
        }
    }

    // ── حذف الشعار والغلاف ─────────────────────────────────
    fun deleteLogo() {
        // Deletes the logo on the server and reloads, so the store's logoUrl clears from state.
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // Uses the token captured before launching, with no preference fallback.
                val resp = api.deleteStoreLogo(storeId, "Bearer $token")
                // The message is set before the reload.
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(successMessage = "تم حذف الشعار")
                    loadDashboard()
                } else {
                    // An HTTP failure leaves the logo in place.
                    _state.value = _state.value.copy(error = "فشل حذف الشعار")
                }
            } catch (e: Exception) { _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم") }
        }
    }

    /**
     * Same flow as deleteLogo, against the cover endpoint.
     */
    fun deleteCover() {
        val token = _state.value.token
        val storeId = _state.value.storeId
        viewModelScope.launch {
            try {
                // The captured token is used without a fallback.
                val resp = api.deleteStoreCover(storeId, "Bearer $token")
                // The message is set before the reload.
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(successMessage = "تم حذف صورة الغلاف")
                    loadDashboard()
                } else {
                    // The cover stays on failure.
                    _state.value = _state.value.copy(error = "فشل حذف صورة الغلاف")
                }
            } catch (e: Exception) { _state.value = _state.value.copy(error = "تعذّر الاتصال بالخادم") }
        }
    }

    /**
     * Adds a section and, when possible, appends it locally without a reload.
     */
    fun addSection(name: String) {
        val storeId = _state.value.storeId
        viewModelScope.launch {
            // The token falls back to preferences only when the state token is blank.
            val token = _state.value.token.ifBlank { prefs.getStoreToken() ?: "" }
            try {
                // New sections always start with sort order 0.
                val resp = api.addStoreSection(storeId, "Bearer $token", mapOf("name" to name, "sort_order" to 0))
                if (resp.isSuccessful) {
                    // The response is read as the section object itself, with no "data" unwrap. A
                    // missing id becomes 0, and a missing name keeps the name that was sent.
                    val section = resp.body()?.let { m ->
                        StoreSection(
                            id = (m["id"] as? Double)?.toInt() ?: 0,
                            storeId = storeId,
                            name = m["name"] as? String ?: name,
                            sortOrder = 0,
                            isActive = 1
                        )
                    }
                    // A null body falls back to a full reload so the new section still appears.
                    if (section != null) {
                        // أضف القسم مباشرة إلى القائمة بدلاً من إعادة التحميل
                        val updated = _state.value.sections + section
                        // Appended at the end of the list, whatever its sort order.
                        _state.value = _state.value.copy(sections = updated, successMessage = "✅ تم إضافة القسم")
                    } else {
                        loadDashboard()
                    }
                } else {
                    // An HTTP failure adds nothing.
                    _state.value = _state.value.copy(error = "فشل إضافة القسم")
                }
            } catch (e: Exception) {
                // Exceptions get a section-specific message.
                _state.value = _state.value.copy(error = "تعذّر إضافة القسم")
            }
        }
    }

    /**
     * Renames a section on the server and then patches the name locally; no reload.
     */
    fun updateSection(sectionId: Int, newName: String) {
        val sid = _state.value.storeId
        viewModelScope.launch {
            // Same token fallback as addSection.
            val token = _state.value.token.ifBlank { prefs.getStoreToken() ?: "" }
            try {
                // Only the name is sent; sort order and active flag are left unchanged.
                val r = api.updateStoreSection(sid, sectionId, "Bearer $token", mapOf("name" to newName))
                if (r.isSuccessful) {
                    // Only the entry with the matching id changes; if none matches, the list stays
                    // the same but the success message still shows.
                    _state.value = _state.value.copy(sections = _state.value.sections.map {
                        if (it.id == sectionId) it.copy(name = newName) else it
                    }, successMessage = "✅ تم تعديل القسم")
                } else {
                    // A failed rename keeps the old name locally.
                    _state.value = _state.value.copy(error = "فشل تعديل القسم")
                }
            } catch (_: Exception) { _state.value = _state.value.copy(error = "تعذّر تعديل القسم") }
        }
    }

    /**
     * Deletes a section and removes it from the local list on success.
     */
    fun deleteSection(sectionId: Int) {
        val sid = _state.value.storeId
        viewModelScope.launch {
            // Same token fallback as the other section actions.
            val token = _state.value.token.ifBlank { prefs.getStoreToken() ?: "" }
            try {
                // The section id goes in the path.
                val r = api.deleteStoreSection(sid, sectionId, "Bearer $token")
                if (r.isSuccessful) {
                    // Products that point at the removed section are not changed locally.
                    _state.value = _state.value.copy(
                        sections = _state.value.sections.filter { it.id != sectionId },
                        successMessage = "✅ تم حذف القسم"
                    )
                } else {
                    // The error body is read once for the check below.
                    val err = r.errorBody()?.string()
                    // A body that mentions "products" gets the message for a section that still
                    // has products; anything else gets the generic failure.
                    val msg = if (err?.contains("products") == true) "⚠️ لا يمكن حذف قسم يحتوي منتجات" else "فشل حذف القسم"
                    // Only error is set; the section stays in the list.
                    _state.value = _state.value.copy(error = msg)
                }
            } catch (_: Exception) { _state.value = _state.value.copy(error = "تعذّر حذف القسم") }
        }
    }

    // ═══════ IMAGE UPLOAD ═══════
    @Throws(IOException::class)
    private suspend fun doUpload(imageUri: String, context: Context): String? {
        // Shared upload path for single, logo and cover images. It returns null when the URI
        // cannot be opened. IOExceptions from reading or from the request reach the caller, which
        // decides whether to queue the image.
        val inputStream = context.contentResolver.openInputStream(Uri.parse(imageUri)) ?: return null
        // Reads the whole image into memory, then closes the stream.
        val rawBytes = inputStream.readBytes(); inputStream.close()

        // Resize + compress
        val bitmap = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.size)
        // Same resizing as the batch upload: the longer side is capped at 1200 and the image is
        // saved as JPEG at quality 85. Bytes that cannot be decoded are sent unchanged.
        val resized = if (bitmap != null) {
            val maxDim = 1200
            // Example: a 1000x2400 portrait uses the height ratio 0.5 and becomes 500x1200.
            val scaled = if (bitmap.width > maxDim || bitmap.height > maxDim) {
                // The smaller ratio keeps both sides within the limit.
                val ratio = minOf(maxDim.toFloat() / bitmap.width, maxDim.toFloat() / bitmap.height)
                Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
            } else bitmap
            val baos = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, baos)
            // The scaled copy is freed only if it differs from the original; the original is
            // always freed.
            if (scaled != bitmap) scaled.recycle(); bitmap.recycle()
            baos.toByteArray()
        } else rawBytes

        // Always labelled image/jpeg.
        val rb = resized.toRequestBody("image/jpeg".toMediaTypeOrNull())
        // The field name "file" and a timestamped file name.
        val filePart = MultipartBody.Part.createFormData("file", "image_${System.currentTimeMillis()}.jpg", rb)
        // The token is read at upload time, not when the caller started.
        val r = api.uploadImage("Bearer ${_state.value.token}", filePart)
        // A failed response or a missing URL returns null; callers treat that as an error, not as
        // something to queue.
        return if (r.isSuccessful) {
            val body = r.body()
            (body?.get("data") as? Map<*, *>)?.get("url") as? String
                ?: body?.get("url") as? String
                ?: body?.get("imageUrl") as? String
        } else null
    }

    /**
     * Upload one image on the IO dispatcher and report the outcome to `onComplete`
     * on the main thread. On an I/O failure the image is queued as a pending upload,
     * typed as logo, cover or product from its URI.
     */
    fun uploadSingleImage(uri: String, context: Context, onComplete: (String) -> Unit) {
        // Runs on IO; every path ends with one onComplete call on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null result, meaning the URI could not be opened, the request failed or the
                // response had no URL, is passed on as an empty string.
                val url = doUpload(uri, context)
                withContext(Dispatchers.Main) { onComplete(url ?: "") }
            } catch (e: IOException) {
                // The pending type is guessed from the URI text: "logo" is checked first, then
                // "cover", and anything else counts as a product.
                val type = when {
                    uri.contains("logo", ignoreCase = true) -> "logo"
                    uri.contains("cover", ignoreCase = true) -> "cover"
                    else -> "product"
                }
                // Queued so the worker can send it once online.
                queuePendingUpload(uri, type)
                // The caller still gets an empty string, the same as an error.
                withContext(Dispatchers.Main) { onComplete("") }
            } catch (e: Exception) {
                // Other failures are not queued.
                withContext(Dispatchers.Main) { onComplete("") }
            }
        }
    }

    /**
     * Replace the store logo: removes the existing server logo via DELETE, then
     * uploads the new one. On an I/O failure the new logo is queued as a pending upload.
     */
    fun replaceLogo(uri: String, context: Context, onComplete: (String?) -> Unit) {
        // Everything runs on IO, and the callback objects run on the main thread through
        // withContext.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A failure while deleting the old logo must not stop the new upload.
                try {
                    // A snapshot of state for the delete step.
                    val s = _state.value
                    val storeIdVal = s.storeId
                    var tokenVal = s.token
                    // Falls back to the saved token when the state has none.
                    if (tokenVal.isBlank()) tokenVal = prefs.getStoreToken() ?: ""
                    // Step 1: delete the old logo (authenticated — needs the store session).
                    if (tokenVal.isNotBlank()) {
                        // runCatching swallows any failure, so a missing or rejected old logo
                        // never blocks the upload below.
                        runCatching { api.deleteStoreLogo(storeIdVal, "Bearer $tokenVal") }
                    }
                } catch (_: Exception) {
                }

                // Step 2: upload the new logo.
                val url = doUpload(uri, context)
                // The callback is chosen from the result: with a URL it is built from onComplete
                // and that URL; with null the error callback is used.
                withContext(Dispatchers.Main, if (url != null) ReplaceLogoUrlCallback(onComplete, url) else ReplaceLogoErrorCallback(onComplete))
            } catch (e: IOException) {
                // Only IOExceptions queue the new logo. The old logo may already be deleted by
                // then.
                queuePendingUpload(uri, "logo")
                // The failure callback for the queued case is separate from the general error
                // callback.
                withContext(Dispatchers.Main, ReplaceLogoFailureCallback(onComplete))
            } catch (e: Exception) {
                // Other exceptions use the same error callback as a null URL.
                withContext(Dispatchers.Main, ReplaceLogoErrorCallback(onComplete))
            }
        }
    }

    // ── Cover Management ────────────────────────────────────────────────────

    /**
     * تغيير صورة الغلاف:
     * 1. يحاول حذف الصورة الحالية من السيرفر (لا يوقف التدفق عند الفشل)
     * 2. يرفع الصورة الجديدة ويحصل على URL
     * 3. إذا فشل الحذف لا يفشل التغيير
     * 4. عند خطأ الشبكة تُضاف الصورة إلى قائمة الرفع المعلّق
     */
    fun replaceCover(
        uri: String,
        context: Context,
        onComplete: (String?) -> Unit
    ) {
        // Unlike replaceLogo, delete and upload sit in separate try blocks, so a thrown delete
        // step cannot skip the upload.
        viewModelScope.launch(Dispatchers.IO) {
            // Step 1: delete current cover (best-effort, don't fail if it errors)
            try {
                // The store id is read from state when this runs.
                val currentStoreId = _state.value.storeId
                // The fallback reads the first value of the stored token flow, not getStoreToken
                // as replaceLogo does.
                val token = _state.value.token.ifBlank {
                    prefs.storeToken.first() ?: ""
                }
                // With no token at all, the delete is skipped and the upload still runs.
                if (token.isNotBlank()) {
                    // Swallows request failures so the upload always follows.
                    runCatching {
                        api.deleteStoreCover(currentStoreId, "Bearer $token")
                    }
                }
                // Regardless of success/failure of deletion, proceed to upload
            } catch (_: Exception) {
                // Deletion failed silently — new cover will still be uploaded
            }

            // Step 2: upload new cover via shared doUpload helper
            try {
                // The upload runs through the same doUpload as the logo and single images.
                val url = doUpload(uri, context)
                // With a URL the URL callback gets it; with null the error callback runs.
                withContext(Dispatchers.Main, if (url != null) ReplaceCoverUrlCallback(onComplete, url) else ReplaceCoverErrorCallback(onComplete))
            } catch (_: IOException) {
                // A network failure queues the image as "cover" for the worker.
                queuePendingUpload(uri, "cover")
                // The caller gets the failure callback for the queued case.
                withContext(Dispatchers.Main, ReplaceCoverFailureCallback(onComplete))
            } catch (_: Exception) {
                // Other errors are not queued.
                withContext(Dispatchers.Main, ReplaceCoverErrorCallback(onComplete))
            }
        }
    }

    //  تغيير العملة

    fun updateCurrency(currencySymbol: String) {
        // Reads the session from preferences instead of state.
        viewModelScope.launch {
            try {
                // If no token or store id has been saved, it returns without a request or message.
                val token   = prefs.storeToken.first() ?: return@launch
                // The store id comes from the first stored value.
                val storeId = prefs.storeId.first()    ?: return@launch
                // A partial store update with only the currency symbol.
                val resp = api.updateStore(storeId, "Bearer $token", mapOf("currency_symbol" to currencySymbol))
                // On success the reload refreshes the store's currencySymbol in state.
                if (resp.isSuccessful) {
                    // Reload dashboard to get updated currency immediately
                    loadDashboard()
                    // The new symbol is included in the message.
                    _state.value = _state.value.copy(successMessage = "تم تغيير العملة إلى $currencySymbol")
                } else {
                    // An HTTP failure sets the currency error message.
                    _state.value = _state.value.copy(error = "تعذّر تغيير العملة")
                }
            } catch (_: Exception) {
                // Exceptions get the same message.
                _state.value = _state.value.copy(error = "تعذّر تغيير العملة")
            }
        }
    }
}
