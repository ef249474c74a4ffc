/*
 * Immutable login status: loading flag, optional error text and success flag, defaulting to false,
 * null and false.
 */
package com.jalnora.jaramana.ui.screens.dashboard

data class LoginState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false
)
