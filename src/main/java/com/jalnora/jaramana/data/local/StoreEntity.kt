/*
 * Defines the Room table of cached stores, one row per store keyed by its supplied id.
 */
package com.jalnora.jaramana.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Flags are stored as Int: open defaults to 1, featured to 0. cachedAt defaults to creation time
 * in milliseconds.
 */
@Entity(tableName = "stores")
data class StoreEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val description: String? = null,
    val logoUrl: String? = null,
    val coverUrl: String? = null,
    val whatsapp: String,
    val city: String,
    val street: String? = null,
    val isOpenNow: Int = 1,
    val brandColor: String? = null,
    val plan: String = "basic",
    val isFeatured: Int = 0,
    val cachedAt: Long = System.currentTimeMillis()
)
