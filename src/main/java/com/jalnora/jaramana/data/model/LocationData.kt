/*
 * Wraps a single city name as a location entry.
 */
package com.jalnora.jaramana.data.model

data class LocationData(
    val city: String
)
