package com.jalnora.jaramana.utils

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.local.CategoryDao
import com.jalnora.jaramana.data.local.CategoryEntity
import com.jalnora.jaramana.data.local.OfferDao
import com.jalnora.jaramana.data.local.OfferEntity
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.data.local.StoreDao
import com.jalnora.jaramana.data.local.StoreEntity
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val api: ApiService,
    private val storeDao: StoreDao,
    private val categoryDao: CategoryDao,
    private val offerDao: OfferDao,
    private val prefs: PreferencesManager
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): ListenableWorker.Result {
        try {
            val lastSync = prefs.getLastSyncTime()
            // A stored time of 0 or less means no earlier sync; the empty string then becomes a
            // null since, so stores are requested without a time filter.
            val last = if (lastSync > 0) {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                // The pattern ends in a literal 'Z', so the time must be written in UTC
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                sdf.format(Date(lastSync))
            } else ""

            // Sync المتاجر
            val storesResponse = api.getStores(
                since = last.ifEmpty { null }
            )
            if (storesResponse.isSuccessful) {
                // Numeric fields come through the untyped map as Double, so ids are cast to Double
                // and then truncated; a missing or non-numeric id becomes 0.
                val stores = (storesResponse.body()?.get("data") as? List<*>)?.map { raw ->
                    val m = raw as Map<String, Any?>
                    val workingHoursJson = m["working_hours_json"] as? String
                    StoreEntity(
                        id = (m["id"] as? Double)?.toInt() ?: 0,
                        name = m["name"] as? String ?: "",
                        logoUrl = m["logo_url"] as? String,
                        coverUrl = m["cover_url"] as? String,
                        whatsapp = m["whatsapp"] as? String ?: "",
                        city = m["city"] as? String ?: "",
                        street = m["street"] as? String,
                        isOpenNow = if (DateUtils.isStoreOpenNow(workingHoursJson)) 1 else 0,
                        brandColor = m["brand_color"] as? String,
                        plan = m["plan"] as? String ?: "basic",
                        isFeatured = (m["is_featured"] as? Double)?.toInt() ?: 0
                    )
                } ?: emptyList()
                // An empty list leaves the cached rows untouched, so an empty or malformed reply
                // never wipes the table. A reply with `since` holds only the changed stores, so it
                // replaces those rows and keeps the rest.
                if (stores.isNotEmpty()) {
                    if (last.isEmpty()) storeDao.clearAll()
                    storeDao.insertStores(stores)
                }
            }

            // Sync التصنيفات
            val catsResponse = api.getCategories()
            if (catsResponse.isSuccessful) {
                // If the body has no "data" list, the first list-valued entry of the body is used
                // instead.
                val cats = (catsResponse.body()?.get("data") as? List<*>
                    ?: catsResponse.body()?.values?.firstOrNull { it is List<*> } as? List<*>
                    ?: emptyList<Any>())
                    .map { raw ->
                        val m = raw as Map<String, Any?>
                        CategoryEntity(
                            id = (m["id"] as? Double)?.toInt() ?: 0,
                            name = m["name"] as? String ?: "",
                            icon = m["icon"] as? String,
                            sortOrder = (m["sort_order"] as? Double)?.toInt() ?: 0
                        )
                    }
                if (cats.isNotEmpty()) {
                    categoryDao.clearAll()
                    categoryDao.insertAll(cats)
                }
            }

            // Sync العروض
            val offersResponse = api.getOffers()
            if (offersResponse.isSuccessful) {
                val offers = (offersResponse.body()?.get("data") as? List<*>)?.map { raw ->
                    val m = raw as Map<String, Any?>
                    OfferEntity(
                        id = (m["id"] as? Double)?.toInt() ?: 0,
                        storeId = (m["store_id"] as? Double)?.toInt() ?: 0,
                        title = m["title"] as? String ?: "",
                        priceBefore = m["price_before"] as? Double,
                        priceAfter = m["price_after"] as? Double ?: 0.0,
                        storeName = m["store_name"] as? String,
                        productImage = m["product_image"] as? String
                    )
                } ?: emptyList()
                if (offers.isNotEmpty()) {
                    offerDao.clearAll()
                    offerDao.insertAll(offers)
                }
            }

            // The time is the next sync's `since` for the stores, so it moves only when their reply
            // came; a refused stores request or an exception keeps the old sync time.
            if (storesResponse.isSuccessful) prefs.saveLastSyncTime(System.currentTimeMillis())
            return ListenableWorker.Result.success()

        } catch (e: Exception) {
            // Any exception, including a cast failure while mapping, asks WorkManager to retry and
            // leaves the last sync time unchanged.
            return ListenableWorker.Result.retry()
        }
    }
}
