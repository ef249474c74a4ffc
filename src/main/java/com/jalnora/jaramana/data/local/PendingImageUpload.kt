package com.jalnora.jaramana.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An image whose upload failed; ImageUploadWorker sends it later. uploadType is "product", "logo"
 * or "cover".
 */
@Entity(tableName = "pending_image_uploads")
data class PendingImageUpload(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val localUri: String,
    val uploadType: String,
    val storeId: Int,
    val metadata: String? = null
)
