/*
 * Builds a dark and a light Material 3 colour scheme from the palette constants and exposes
 * JaramanaTheme, which picks one and wraps content in MaterialTheme with the shared Typography.
 * Each scheme borrows from the opposite palette for its inverse roles, so inverse surfaces
 * contrast with normal ones. ThemeColors later tells the schemes apart only by their background
 * value, so DarkBackground and LightBackground must stay different.
 */
package com.jalnora.jaramana.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not passed here keep the darkColorScheme defaults. The container roles reuse palette
 * colours rather than their own tones; for example, secondaryContainer is DarkSurfaceVariant.
 */
private val DarkColorScheme = darkColorScheme(
    primary              = DarkPrimary,
    onPrimary            = DarkOnPrimary,
    primaryContainer     = DarkPrimaryContainer,
    onPrimaryContainer   = DarkOnPrimaryContainer,
    inversePrimary       = LightPrimary,
    secondary              = DarkSecondary,
    onSecondary          = DarkOnSecondary,
    secondaryContainer   = DarkSurfaceVariant,
    onSecondaryContainer = DarkSecondary,
    tertiary               = DarkTertiary,
    onTertiary             = DarkOnPrimary,
    tertiaryContainer      = DarkPrimaryContainer,
    onTertiaryContainer    = DarkTertiary,
    background           = DarkBackground,
    onBackground         = DarkOnBackground,
    surface              = DarkSurface,
    onSurface            = DarkOnSurface,
    surfaceVariant       = DarkSurfaceVariant,
    onSurfaceVariant     = DarkOnSurfaceVariant,
    inverseSurface       = Color(0xFFF5F5FA),
    inverseOnSurface     = Color(0xFF1A1A2E),
    error                = DarkError,
    onError              = Color.Black,
    errorContainer       = Color(0xFF3A0A0A),
    onErrorContainer     = DarkError,
    outline              = DarkOutline,
    outlineVariant       = DarkPrimaryContainer,
)

/**
 * This mirrors the dark scheme role for role. Its inverseSurface and inverseOnSurface reuse
 * DarkBackground and DarkOnSurface.
 */
private val LightColorScheme = lightColorScheme(
    primary              = LightPrimary,
    onPrimary            = LightOnPrimary,
    primaryContainer     = LightPrimaryContainer,
    onPrimaryContainer   = LightOnPrimaryContainer,
    inversePrimary       = DarkPrimary,
    secondary              = LightSecondary,
    onSecondary          = LightOnSecondary,
    secondaryContainer   = LightSurfaceVariant,
    onSecondaryContainer = LightSecondary,
    tertiary               = LightTertiary,
    onTertiary             = LightOnPrimary,
    tertiaryContainer      = LightPrimaryContainer,
    onTertiaryContainer    = LightTertiary,
    background           = LightBackground,
    onBackground         = LightOnBackground,
    surface              = LightSurface,
    onSurface            = LightOnSurface,
    surfaceVariant       = LightSurfaceVariant,
    onSurfaceVariant     = LightOnSurfaceVariant,
    inverseSurface       = DarkBackground,
    inverseOnSurface     = DarkOnSurface,
    error                = LightError,
    onError              = LightOnPrimary,
    errorContainer       = Color(0xFFFFDAD6),
    onErrorContainer     = LightError,
    outline              = LightOutline,
    outlineVariant       = Color(0xFFE8E0C8),
)

// A null darkTheme follows the system setting
@Composable
fun JaramanaTheme(
    darkTheme: Boolean?,
    content: @Composable () -> Unit
) {
    // An explicit caller choice wins, and only null falls back to the system setting; for example,
    // false forces the light scheme even on a device in dark mode.
    val isDark = darkTheme ?: isSystemInDarkTheme()
    val colorScheme = if (isDark) DarkColorScheme else LightColorScheme

    // Only colours and typography are set here, so shapes keep the MaterialTheme defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography  = Typography,
        content     = content
    )
}
