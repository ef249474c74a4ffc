/*
 * Describes one store offer that Gson reads from JSON, mapping snake_case keys to these names
 * through SerializedName, with store and product display details carried beside the ids.
 */
package com.jalnora.jaramana.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also builds a no-argument constructor and absent keys
 * keep these values.
 */
data class Offer(
    val id: Int = 0,
    @SerializedName("store_id") val storeId: Int = 0,
    @SerializedName("product_id") val productId: Int? = null,
    val title: String = "",
    val description: String? = null,
    @SerializedName("price_before") val priceBefore: Double? = null,
    @SerializedName("price_after") val priceAfter: Double = 0.0,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("store_name") val storeName: String? = null,
    @SerializedName("store_logo") val storeLogo: String? = null,
    @SerializedName("product_name") val productName: String? = null,
    @SerializedName("product_image") val productImage: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("store_currency") val storeCurrency: String? = null
)
