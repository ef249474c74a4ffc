/*
 * Describes a banner as parsed by Gson: SerializedName maps snake_case JSON keys onto these
 * properties, and the rest match by name.
 */
package com.jalnora.jaramana.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep these values, for example
 * white text colors, overlay 30 and fit "crop".
 */
data class Banner(
    val id: Int = 0,
    val title: String? = null,
    @SerializedName("image_url")     val imageUrl: String = "",
    @SerializedName("media_type")    val mediaType: String = "image",
    @SerializedName("link_type")     val linkType: String? = null,
    @SerializedName("link_value")    val linkValue: String? = null,
    @SerializedName("is_active")     val isActive: Int = 1,
    @SerializedName("sort_order")    val sortOrder: Int = 0,
    // Content overlay fields
    val subtitle: String? = null,
    @SerializedName("text_color")      val textColor: String? = "#FFFFFF",
    @SerializedName("subtitle_color")  val subtitleColor: String? = "#FFFFFF",
    @SerializedName("bg_overlay")      val bgOverlay: Int = 30,
    @SerializedName("content_type")    val contentType: String? = "banner",
    @SerializedName("image_fit")      val imageFit: String? = "crop"
)
