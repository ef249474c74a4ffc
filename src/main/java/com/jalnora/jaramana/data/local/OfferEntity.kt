package com.jalnora.jaramana.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached offer with the store name, so offers show without a store lookup.
 */
@Entity(tableName = "offers")
data class OfferEntity(
    @PrimaryKey val id: Int,
    val storeId: Int,
    val title: String,
    val priceBefore: Double?,
    val priceAfter: Double,
    val storeName: String?,
    val productImage: String?
)
