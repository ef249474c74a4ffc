/*
 * Generic list envelope holding a success flag, items, an optional error and paging data.
 */
package com.jalnora.jaramana.data.model

data class PaginatedResponse<T>(
    val success: Boolean = true,
    val data: List<T> = emptyList(),
    val error: String? = null,
    val pagination: Pagination? = null
)
