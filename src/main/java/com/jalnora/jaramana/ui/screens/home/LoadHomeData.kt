/*
 * Builds the whole home screen state in one pass. It starts six requests at once with async in the
 * receiver scope and waits for all of them. It then turns their loosely typed map bodies into
 * Banner, Category, Store, Offer and FlashSignal lists and reads ticker, currency, delivery and
 * radio values from the settings body. All of this goes into a single copy of model._state. The
 * currency, delivery and cache writes run in model.viewModelScope on Dispatchers.IO, so they are
 * not children of the caller's scope.
 */
package com.jalnora.jaramana.ui.screens.home

import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.model.Banner
import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.FlashSignal
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Store
import com.jalnora.jaramana.utils.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Returns the caching Job started at the end so the caller can join or cancel it. An exception
 * thrown by any fetch is rethrown at its await below, and in that case no state is written.
 */
internal suspend fun CoroutineScope.loadHomeData(model: HomeViewModel): Job {
    // Fetch all home sections in parallel
    val bannersDeferred = async { model.fetchBanners() }
    val categoriesDeferred = async { model.fetchCategories() }
    val storesDeferred = async { model.fetchStores() }
    val offersDeferred = async { model.fetchOffers() }
    val flashDeferred = async { model.fetchFlashSignals() }
    val settingsDeferred = async { model.fetchAppSettings() }

    // Every request is already running, so these awaits in a fixed order take about as long as the
    // slowest request, not the sum of all six.
    val banRes = bannersDeferred.await()
    val catRes = categoriesDeferred.await()
    val storesRes = storesDeferred.await()
    val offersRes = offersDeferred.await()
    val flashRes = flashDeferred.await()
    val settingsRes = settingsDeferred.await()

    // parse banners and categories
    val fetchedBanners = if (banRes.isSuccessful) {
        // The list is looked for under "data" first, then as the first list-valued entry of the
        // body, else it is empty. For example, a body shaped {"banners":[…]} still yields that
        // list.
        val bData = banRes.body()
        (bData?.get("data") as? List<*>) ?: bData?.values?.firstOrNull { it is List<*> } as? List<*> ?: emptyList<Any>()
    } else emptyList()

    val fetchedCategories = if (catRes.isSuccessful) {
        val cData = catRes.body()
        (cData?.get("data") as? List<*>) ?: cData?.values?.firstOrNull { it is List<*> } as? List<*> ?: emptyList<Any>()
    } else emptyList()

    // Map raw JSON maps to model objects
    val bannersMapped = fetchedBanners.map { b ->
        val m = b as Map<String, Any>
        // Numbers are read only as Double, the form map-based JSON parsing gives them: an id of
        // 7.0 becomes 7. Any other type falls back to the default shown. An element that is not a
        // map throws ClassCastException out of this function.
        Banner(
            id = (m["id"] as? Double)?.toInt() ?: 0,
            title = m["title"] as? String,
            imageUrl = m["image_url"] as? String ?: "",
            mediaType = m["media_type"] as? String ?: "image",
            linkType = m["link_type"] as? String,
            linkValue = m["link_value"] as? String,
            isActive = (m["is_active"] as? Double)?.toInt() ?: 1,
            sortOrder = (m["sort_order"] as? Double)?.toInt() ?: 0,
            subtitle = m["subtitle"] as? String,
            textColor = m["text_color"] as? String ?: "#FFFFFF",
            subtitleColor = m["subtitle_color"] as? String ?: "#FFFFFF",
            bgOverlay = (m["bg_overlay"] as? Double)?.toInt() ?: 30,
            imageFit = m["image_fit"] as? String ?: "crop"
        )
    }
    val categoriesMapped = fetchedCategories.map { c ->
        val m = c as Map<String, Any>
        Category(
            id = (m["id"] as? Double)?.toInt() ?: 0,
            name = m["name"] as? String ?: "",
            icon = m["icon"] as? String ?: "",
            sortOrder = (m["sort_order"] as? Double)?.toInt() ?: 0
        )
    }

    // Stores
    val allStores = if (storesRes.isSuccessful) {
        val data = storesRes.body()
        // Stores and offers only look under "data", with no fallback to other keys, so any other
        // shape gives an empty list.
        val list = data?.get("data") as? List<*>
        list?.map { s ->
            val m = s as Map<String, Any>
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
                isOpenNow = if (DateUtils.isStoreOpenNow(m["working_hours_json"] as? String)) 1 else 0,
                brandColor = m["brand_color"] as? String,
                arEnabled = (m["ar_enabled"] as? Double)?.toInt() ?: 0,
                isFeatured = (m["is_featured"] as? Double)?.toInt() ?: 0
            )
        } ?: emptyList()
    } else emptyList()

    // Featured stores are taken only from this first page of stores. In the state below,
    // hasMoreStores is true when this list holds 50 or more: 50 stores gives true, 49 gives false.
    val featuredStores = allStores.filter { it.isFeatured == 1 }

    // Offers
    val allOffers = if (offersRes.isSuccessful) {
        val data = offersRes.body()
        val list = data?.get("data") as? List<*>
        list?.map { o ->
            val m = o as Map<String, Any>
            Offer(
                id = (m["id"] as? Double)?.toInt() ?: 0,
                storeId = (m["store_id"] as? Double)?.toInt() ?: 0,
                productId = (m["product_id"] as? Double)?.toInt(),
                title = m["title"] as? String ?: "",
                description = m["description"] as? String,
                priceBefore = m["price_before"] as? Double,
                priceAfter = m["price_after"] as? Double ?: 0.0,
                expiresAt = m["expires_at"] as? String,
                storeName = m["store_name"] as? String,
                storeLogo = m["store_logo"] as? String,
                productName = m["product_name"] as? String,
                productImage = m["product_image"] as? String,
                storeCurrency = m["store_currency"] as? String
            )
        } ?: emptyList()
    } else emptyList()

    // Flash signals
    val flashSignals = if (flashRes.isSuccessful) {
        val fData = flashRes.body()
        // Flash signals accept a third location, the "flash_signals" key, between "data" and the
        // first list-valued entry.
        val fList = (fData?.get("data") as? List<*>) ?: (fData?.get("flash_signals") as? List<*>) ?: fData?.values?.firstOrNull { it is List<*> } as? List<*> ?: emptyList<Any>()
        fList.map { f ->
            val m = f as Map<String, Any>
            FlashSignal(
                id = (m["id"] as? Double)?.toInt() ?: 0,
                storeId = (m["store_id"] as? Double)?.toInt() ?: 0,
                storeName = m["store_name"] as? String ?: "",
                message = m["message"] as? String ?: "",
                type = m["type"] as? String ?: "",
                colorHex = m["color_hex"] as? String ?: "#C9A84C",
                isActive = (m["is_active"] as? Double)?.toInt() ?: 1,
                expiresAt = m["expires_at"] as? String
            )
        }.filter { sig ->
            // Keep signals without expiry, with an unparsable expiry, or expiring in the future
            val exp = sig.expiresAt ?: return@filter true
            // Only the exact form with whole seconds and a literal Z parses. A value with
            // milliseconds, such as …:00.123Z, stops at the '.' and throws ParseException, so that
            // signal is kept. The is_active field plays no part in this filter.
            try {
                val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                val expDate = fmt.parse(exp)
                // The current time is taken again for each signal, in UTC, to match the formatter.
                val now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time
                expDate != null && expDate.after(now)
            } catch (e: Exception) { true }
        }
    } else emptyList()

    // Settings + ticker configuration
    val settings = (settingsRes.body()?.get("data") as? Map<String, Any>)
    // The settings response is used without an isSuccessful check. A null body or a missing "data"
    // map leaves settings null, so every value below falls back to its default.
    val tickerBgColor = settings?.get("ticker_bg_color")?.toString()?.takeIf { it.isNotBlank() } ?: "#1a1a2e"
    val tickerTextColor = settings?.get("ticker_text_color")?.toString()?.takeIf { it.isNotBlank() } ?: "#C9A84C"
    // Numeric settings go through toString and toIntOrNull. The text "8" gives 8, while anything
    // toIntOrNull rejects, including "8.0", gives the default.
    val tickerSpeed = settings?.get("ticker_speed")?.toString()?.toIntOrNull() ?: 5
    val tickerFontStyle = settings?.get("ticker_font_style")?.toString()?.takeIf { it.isNotBlank() } ?: "normal"
    val tickerFontSize = settings?.get("ticker_font_size")?.toString()?.toIntOrNull() ?: 14
    val tickerEnabledRaw = settings?.get("ticker_enabled")?.toString()
    // The ticker is on unless the value reads exactly "false" or "0", so a missing key means
    // enabled. Blink works the other way round: it is on only for "true" or "1".
    val tickerEnabled = !(tickerEnabledRaw == "false" || tickerEnabledRaw == "0")
    val tickerBlinkRaw = settings?.get("ticker_blink")?.toString()
    val tickerBlink = tickerBlinkRaw == "true" || tickerBlinkRaw == "1"
    val tickerBlinkSpeed = settings?.get("ticker_blink_speed")?.toString()?.toIntOrNull() ?: 5

    // Currency settings
    val currencySymbol = (settings?.get("currency_symbol") as? String) ?: ""
    val currencyPosition = (settings?.get("currency_position") as? String) ?: ""
    val currencyName = (settings?.get("currency_name") as? String) ?: ""
    // Currency values are saved only when a symbol or a position is present. A name alone does not
    // trigger a save.
    if (currencySymbol.isNotBlank() || currencyPosition.isNotBlank()) {
        model.viewModelScope.launch(Dispatchers.IO) {
            model.saveCurrencySettings(currencySymbol, currencyPosition, currencyName)
        }
    }

    // Delivery settings
    val deliveryEnabled = (settings?.get("delivery_enabled") as? String) == "true"
    val deliveryWhatsapp = (settings?.get("delivery_whatsapp_jaramana") as? String) ?: ""
    // Unlike currency, delivery settings are saved on every call. A failed settings response
    // therefore saves false and an empty number.
    model.viewModelScope.launch(Dispatchers.IO) {
        model.saveDeliverySettingsSafely(deliveryEnabled, deliveryWhatsapp)
    }

    // Radio settings
    val radioEnabledRaw = (settings?.get("radio_enabled") as? String)
    // Radio is enabled only by the String "1".
    val radioEnabled = radioEnabledRaw == "1"
    val stationsJson = (settings?.get("radio_stations") as? String) ?: "[]"
    // Any JSON error, including a missing key required by getJSONObject, makes the whole station
    // list empty rather than partly filled.
    val radioStations: List<RadioStation> = try {
        val arr = JSONArray(stationsJson)
        (0 until arr.length()).map { i ->
            val obj = arr.getJSONObject(i)
            // A station without a name gets the default label, one without streamUrl gets an empty
            // string, and one without logoUrl gets null.
            RadioStation(obj.optString("name", "إذاعة"), obj.optString("streamUrl", ""), obj.optString("logoUrl", null))
        }
    } catch (e: Exception) { emptyList() }

    // Update state
    model._state.value = model._state.value.copy(isLoading = false, isRefreshing = false,
        banners = bannersMapped,
        categories = categoriesMapped,
        stores = allStores,
        // Paging starts again from the first page that was just loaded (50 stores).
        currentPage = 1,
        hasMoreStores = allStores.size >= 50,
        featuredStores = featuredStores,
        offers = allOffers,
        flashSignals = flashSignals,
        tickerEnabled = tickerEnabled,
        tickerBgColor = tickerBgColor,
        tickerTextColor = tickerTextColor,
        tickerSpeed = tickerSpeed,
        tickerFontStyle = tickerFontStyle,
        tickerFontSize = tickerFontSize,
        tickerBlink = tickerBlink,
        tickerBlinkSpeed = tickerBlinkSpeed,
        deliveryEnabled = deliveryEnabled,
        deliveryWhatsapp = deliveryWhatsapp,
        radioEnabled = radioEnabled,
        radioStations = radioStations
    )

    // Load extras in background
    return model.viewModelScope.launch(Dispatchers.IO) {
        // Caching starts only after the state has been published. It receives the same mapped
        // lists shown on screen and runs in viewModelScope, so cancelling the caller's scope does
        // not stop it.
        model.cacheHomeData(allStores, categoriesMapped, allOffers)
    }
}
