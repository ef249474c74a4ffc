/*
 * Immutable snapshot of profile screen data; its defaults describe a logged-out user with no
 * store.
 */
package com.jalnora.jaramana.ui.screens.profile

/**
 * Store fields use null when absent, while most user text fields default to empty strings.
 */
data class ProfileState(
    val storeName: String? = null,
    val storeId: Int? = null,
    val isLoggedIn: Boolean = false,
    val userName: String = "",
    val userCity: String = "جرمانا",
    val userRegion: String = "",
    val userStreet: String = "",
    val storeLogoUrl: String? = null
)
