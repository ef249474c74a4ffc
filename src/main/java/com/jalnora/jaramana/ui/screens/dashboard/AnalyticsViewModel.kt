/*
 * Fetches store and per-product visit analytics over the API and exposes them to the UI as one
 * AnalyticsState flow. load asks for the store report over a date range, defaulting to the last
 * thirty days, and replaces the whole state with the parsed summary, daily visits and top products
 * and offers. loadProductViews reads the stored store token and puts one product's figures into
 * selectedProductViews, cancelling its own earlier request first. Both write the same _state, so a
 * load that finishes after a product pick resets the product figures to their defaults.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.PreferencesManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class AnalyticsViewModel @Inject constructor(
    private val api: ApiService,
    private val prefs: PreferencesManager
) : ViewModel() {

    /**
     * Only this class writes the flow; each update swaps in a new immutable value, so collectors
     * see every change.
     */
    private val _state = MutableStateFlow(AnalyticsState())
    val state: StateFlow<AnalyticsState> = _state.asStateFlow()

    /**
     * Both date helpers format yyyy-MM-dd with Locale.US so the digits stay ASCII whatever the
     * device locale; Calendar subtracts the 30 days across month and year boundaries.
     */
    private fun getToday() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private fun getThirtyDaysAgo() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
        Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -30) }.time
    )

    /**
     * from and to are expected in the same yyyy-MM-dd form; when either is null, the thirty-day
     * window ending today fills it in, and the dates actually used are stored in the state.
     */
    fun load(storeId: Int, token: String, from: String? = null, to: String? = null) {
        viewModelScope.launch {
            // The old data stays visible while loading; only the previous error is cleared.
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                val fromDate = from ?: getThirtyDaysAgo()
                val toDate = to ?: getToday()
                // The token is sent as a Bearer header, and any thrown exception is handled by the
                // catch at the end.
                val response = api.getStoreAnalytics(storeId, "Bearer $token", fromDate, toDate)
                if (response.isSuccessful) {
                    val body = response.body()
                    // A body without a data map counts as a failed fetch; return@launch ends only
                    // this coroutine.
                    val data = body?.get("data") as? Map<*, *> ?: run {
                        _state.value = _state.value.copy(isLoading = false, error = "تعذّر جلب البيانات")
                        return@launch
                    }
                    val summary = data["summary"] as? Map<*, *>

                    // Numbers in these untyped maps are read as Double and truncated with toInt,
                    // so 12.0 becomes 12, a missing or non-numeric value becomes 0, and an entry
                    // that is not a map is dropped by mapNotNull.
                    val daily = (data["dailyVisits"] as? List<*>)?.mapNotNull { item ->
                        (item as? Map<*, *>)?.let { map ->
                            DailyVisit(
                                day = map["day"] as? String ?: "",
                                count = (map["count"] as? Double)?.toInt() ?: 0
                            )
                        }
                    } ?: emptyList()

                    // Parsed like the daily visits; a missing list gives an empty list, never
                    // null.
                    val products = (data["topProducts"] as? List<*>)?.mapNotNull { item ->
                        (item as? Map<*, *>)?.let { map ->
                            TopProduct(
                                productId = (map["product_id"] as? Double)?.toInt() ?: 0,
                                name = map["name"] as? String ?: "",
                                views = (map["views"] as? Double)?.toInt() ?: 0
                            )
                        }
                    } ?: emptyList()

                    val offers = (data["topOffers"] as? List<*>)?.mapNotNull { item ->
                        (item as? Map<*, *>)?.let { map ->
                            TopOffer(
                                offerId = (map["offer_id"] as? Double)?.toInt() ?: 0,
                                title = map["title"] as? String ?: "",
                                views = (map["views"] as? Double)?.toInt() ?: 0
                            )
                        }
                    } ?: emptyList()

                    // The whole state is rebuilt instead of copied, so fields not passed here,
                    // such as selectedProductViews, go back to AnalyticsState's defaults.
                    _state.value = AnalyticsState(
                        isLoading = false,
                        fromDate = fromDate,
                        toDate = toDate,
                        summary = AnalyticsSummary(
                            today = (summary?.get("today") as? Double)?.toInt() ?: 0,
                            week  = (summary?.get("week")  as? Double)?.toInt() ?: 0,
                            total = (summary?.get("total") as? Double)?.toInt() ?: 0
                        ),
                        dailyVisits = daily,
                        topProducts = products,
                        topOffers = offers
                    )
                } else {
                    // A non-successful response keeps the previously loaded data and only sets the
                    // error message.
                    _state.value = _state.value.copy(isLoading = false, error = "تعذّر جلب البيانات")
                }
            } catch (e: Exception) {
                // Exceptions get a different message from the failed-response case, and the old
                // data is kept as well.
                _state.value = _state.value.copy(isLoading = false, error = "تعذّر الاتصال")
            }
        }
    }

    /**
     * Only loadProductViews reads or replaces this job; load never cancels it.
     */
    private var productViewsJob: Job? = null

    fun loadProductViews(productId: Int, from: String? = null, to: String? = null) {
        // A newer pick cancels the earlier request, so its figures never land on the new product.
        productViewsJob?.cancel()
        productViewsJob = viewModelScope.launch {
            // The previous product's figures are cleared before fetching, so they never show under
            // a new selection.
            _state.value = _state.value.copy(selectedProductViews = null, isLoadingProductViews = true)
            try {
                // Unlike load, the token is read from the stored store token rather than passed
                // in. Both early returns clear the loading flag first.
                val token = prefs.storeToken.first() ?: run { _state.value = _state.value.copy(isLoadingProductViews = false); return@launch }
                val fromDate = from ?: getThirtyDaysAgo()
                val toDate = to ?: getToday()
                val response = api.getProductAnalytics(productId, "Bearer $token", fromDate, toDate)
                if (response.isSuccessful) {
                    val body = response.body()
                    val data = body?.get("data") as? Map<*, *> ?: run { _state.value = _state.value.copy(isLoadingProductViews = false); return@launch }
                    val total = (data["total"] as? Double)?.toInt() ?: 0
                    val daily = (data["dailyViews"] as? List<*>)?.mapNotNull { item ->
                        (item as? Map<*, *>)?.let { map ->
                            DailyVisit(
                                day = map["day"] as? String ?: "",
                                count = (map["count"] as? Double)?.toInt() ?: 0
                            )
                        }
                    } ?: emptyList()
                    // copy keeps the store-level data from load and only fills the product fields.
                    _state.value = _state.value.copy(
                        isLoadingProductViews = false,
                        selectedProductViews = ProductViewsData(total = total, dailyViews = daily)
                    )
                } else {
                    // Failures leave selectedProductViews null and set no error message.
                    _state.value = _state.value.copy(isLoadingProductViews = false)
                }
            } catch (e: CancellationException) {
                throw e // the newer pick's request owns the loading flag
            } catch (e: Exception) {
                // Other exceptions also just clear the loading flag, with no message shown.
                _state.value = _state.value.copy(isLoadingProductViews = false)
            }
        }
    }
}
