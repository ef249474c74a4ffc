/*
 * Holds one store record as read from JSON by Gson, where the @SerializedName annotations map
 * snake_case keys such as "logo_url" onto camelCase properties. Every parameter has a default, so
 * Kotlin generates a no-argument constructor that Gson can call, and any key missing from the
 * payload keeps its default value.
 */
package com.jalnora.jaramana.data.model

import com.google.gson.annotations.SerializedName

/**
 * Yes/no fields such as isActive, arEnabled and isFeatured are Int values rather than Boolean, so
 * callers compare against 1 or 0 themselves.
 */
data class Store(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    @SerializedName("logo_url")            val logoUrl: String? = null,
    @SerializedName("cover_url")           val coverUrl: String? = null,
    @SerializedName("cover_type")          val coverType: String = "image",
    val phone: String? = null,
    val whatsapp: String = "",
    val city: String = "",
    val street: String? = null,
    val address: String? = null,
    @SerializedName("working_hours")       val workingHours: String? = null,
    @SerializedName("working_hours_json")  val workingHoursJson: String? = null,
    @SerializedName("category_id")         val categoryId: Int? = null,
    val plan: String = "basic",
    @SerializedName("product_limit")       val productLimit: Int = 100,
    @SerializedName("subscription_end")    val subscriptionEnd: String? = null,
    @SerializedName("is_active")           val isActive: Int = 1,
    @SerializedName("is_open_now")         val isOpenNow: Int = 1,
    @SerializedName("brand_color")         val brandColor: String? = null,
    @SerializedName("ar_enabled")          val arEnabled: Int = 0,
    @SerializedName("flash_signals_enabled") val flashSignalsEnabled: Int = 0,
    @SerializedName("promotions_enabled")    val promotionsEnabled: Int = 0,
    @SerializedName("is_featured")         val isFeatured: Int = 0,
    @SerializedName("created_at")          val createdAt: String? = null,
    @SerializedName("currency_symbol")     val currencySymbol: String = "$"
)
