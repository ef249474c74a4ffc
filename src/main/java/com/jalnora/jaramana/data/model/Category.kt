/*
 * Category record; Gson maps the JSON key sort_order to sortOrder, and all fields have defaults.
 */
package com.jalnora.jaramana.data.model

import com.google.gson.annotations.SerializedName

data class Category(
    val id: Int = 0,
    val name: String = "",
    val icon: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0
)
