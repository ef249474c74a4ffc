package com.jalnora.jaramana.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached category, as the home feed and SyncWorker store it.
 */
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val icon: String?,
    val sortOrder: Int
)
