/*
 * Supplies semantic colours that the Material scheme lacks. Each one is chosen during composition
 * by checking whether the current MaterialTheme background is exactly DarkBackground. Any scheme
 * with another background gets the light variant, including one supplied outside JaramanaTheme.
 */
package com.jalnora.jaramana.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Semantic colours picked by comparing the current background with the dark palette
object ThemeColors {
    /**
     * These getters can only be read from composable code, because MaterialTheme.colorScheme needs
     * a composition.
     */
    val success: Color
        @Composable
        get() = if (MaterialTheme.colorScheme.background == DarkBackground) DarkSuccess else LightSuccess

    val goldBorder: Color
        @Composable
        get() = if (MaterialTheme.colorScheme.background == DarkBackground) DarkGoldBorder else LightGoldBorder

    val successContainer: Color
        @Composable
        get() = Color(if (MaterialTheme.colorScheme.background == DarkBackground) 0xFF1B5E20 else 0xFFE8F5E9)

    val errorContainer: Color
        @Composable
        get() = Color(if (MaterialTheme.colorScheme.background == DarkBackground) 0xFF7F0000 else 0xFFFFEBEE)

    val tertiaryContainer: Color
        @Composable
        get() = Color(if (MaterialTheme.colorScheme.background == DarkBackground) 0xFF1A0A00 else 0xFFFFF3E0)

    val successVariant: Color
        @Composable
        get() = Color(if (MaterialTheme.colorScheme.background == DarkBackground) 0xFF81C784 else 0xFF388E3C)
}
