/*
 * Store announcement record read by Gson, whose SerializedName annotations map snake_case JSON
 * keys onto the camelCase properties.
 */
package com.jalnora.jaramana.data.model

import com.google.gson.annotations.SerializedName

/**
 * isActive is kept as an Int flag defaulting to 1, and expiresAt and createdAt stay as raw
 * strings.
 */
data class FlashSignal(
    val id: Int = 0,
    @SerializedName("store_id") val storeId: Int = 0,
    @SerializedName("store_name") val storeName: String? = null,
    @SerializedName("store_logo") val storeLogo: String? = null,
    val message: String = "",
    val type: String = "general",
    @SerializedName("color_hex") val colorHex: String = "#C9A84C",
    @SerializedName("is_active") val isActive: Int = 1,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
