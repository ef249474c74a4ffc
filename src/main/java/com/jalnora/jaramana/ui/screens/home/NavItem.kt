/*
 * Holds one navigation entry's icon string, label text and Compose colour.
 */
package com.jalnora.jaramana.ui.screens.home

import androidx.compose.ui.graphics.Color

data class NavItem(val icon: String, val label: String, val color: Color)
