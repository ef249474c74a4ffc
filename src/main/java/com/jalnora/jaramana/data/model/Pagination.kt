/*
 * Paging data for list responses, defaulting to one empty page of twenty items.
 */
package com.jalnora.jaramana.data.model

data class Pagination(
    val page: Int = 1,
    val limit: Int = 20,
    val total: Int = 0,
    val pages: Int = 1
)
