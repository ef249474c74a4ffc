/*
 * Wraps a typed payload with success, error, message and optional pagination.
 */
package com.jalnora.jaramana.data.model

data class ApiResponse<T>(
    val success: Boolean = true,
    val data: T? = null,
    val error: String? = null,
    val message: String? = null,
    val pagination: Pagination? = null
)
