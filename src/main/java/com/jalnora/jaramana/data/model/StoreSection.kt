package com.jalnora.jaramana.data.model

import com.google.gson.annotations.SerializedName

/**
 * A section within a store (e.g. "الإطارات", "الزيوت والصيانة").
 */
data class StoreSection(
    val id: Int = 0,
    @SerializedName("store_id")  val storeId: Int = 0,
    val name: String = "",
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("is_active")  val isActive: Int = 1
)
