/*
 * Top-level read-only list of location entries, holding exactly one city.
 */
package com.jalnora.jaramana.data.model

val JARAMANA_LOCATIONS = listOf(
    LocationData("جرمانا")
)
