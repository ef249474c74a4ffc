/*
 * Holds one product record read from JSON with Gson, along with details of its store, and
 * @SerializedName maps the snake_case keys to camelCase properties while unannotated properties
 * use their own names as keys.
 */
package com.jalnora.jaramana.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor and any
 * JSON key that is absent keeps its default; isActive and arCompatible are Int flags (1 and 0 by
 * default), and the nullable priceBefore and priceAfter keep a missing value apart from 0.0.
 */
data class Product(
    val id: Int = 0,
    @SerializedName("store_id") val storeId: Int = 0,
    val name: String = "",
    val description: String? = null,
    val images: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null,
    val price: Double = 0.0,
    @SerializedName("price_before") val priceBefore: Double? = null,
    @SerializedName("price_after") val priceAfter: Double? = null,
    @SerializedName("category_id") val categoryId: Int? = null,
    @SerializedName("section_id") val sectionId: Int? = null,
    @SerializedName("is_active") val isActive: Int = 1,
    @SerializedName("price_updated_at") val priceUpdatedAt: String? = null,
    @SerializedName("ar_compatible") val arCompatible: Int = 0,
    @SerializedName("ar_image_url") val arImageUrl: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("store_name") val storeName: String? = null,
    @SerializedName("store_whatsapp") val storeWhatsapp: String? = null,
    @SerializedName("whatsapp_url") val whatsappUrl: String? = null,
    @SerializedName("currency_symbol") val currencySymbol: String? = null,
    @SerializedName("store_city") val storeCity: String? = null,
    @SerializedName("store_street") val storeStreet: String? = null,
    @SerializedName("store_address") val storeAddress: String? = null,
)
