/*
 * Describes a radio station by name and stream URL; the logo URL defaults to null.
 */
package com.jalnora.jaramana.ui.screens.home

data class RadioStation(
    val name: String,
    val streamUrl: String,
    val logoUrl: String? = null,
)
