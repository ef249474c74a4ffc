/*
 * Describes one promotion submission tied to a store, with Gson's SerializedName mapping the
 * snake_case JSON keys onto camelCase properties.
 */
package com.jalnora.jaramana.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and Gson leaves
 * keys missing from the JSON at defaults such as scope "all" and status "pending".
 */
data class PromotionSubmission(
    val id: Int = 0,
    @SerializedName("store_id") val storeId: Int = 0,
    val type: String = "",
    @SerializedName("target_id") val targetId: Int? = null,
    val title: String = "",
    val body: String = "",
    val scope: String = "all",
    @SerializedName("target_city") val targetCity: String? = null,
    val status: String = "pending",
    @SerializedName("rejection_reason") val rejectionReason: String? = null,
    @SerializedName("recipients_count") val recipientsCount: Int? = null,
    @SerializedName("submitted_at") val submittedAt: String? = null,
    @SerializedName("sent_at") val sentAt: String? = null
)
