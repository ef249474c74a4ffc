/*
 * Defines two parallel sets of opaque ARGB colour constants, one per palette. Theme.kt feeds them
 * into the Material 3 colour schemes, and ThemeColors uses them for the extra roles those schemes
 * lack.
 */
package com.jalnora.jaramana.ui.theme

import androidx.compose.ui.graphics.Color

// ── Dark palette ─────────────────────────────────────────────────────────────
val DarkBackground       = Color(0xFF0D0D2E)
/**
 * DarkOnPrimary and DarkOnSecondary use this same value, so text on the primary and secondary
 * colours matches the surface.
 */
val DarkSurface          = Color(0xFF1A1A2E)
val DarkSurfaceVariant   = Color(0xFF12122A)
val DarkPrimary          = Color(0xFFC9A84C)
val DarkOnPrimary        = Color(0xFF1A1A2E)
val DarkPrimaryContainer = Color(0xFF2A2A4E)
val DarkOnPrimaryContainer = Color(0xFFC9A84C)
val DarkSecondary        = Color(0xFF4FC3F7)
val DarkOnSecondary      = Color(0xFF1A1A2E)
val DarkTertiary         = Color(0xFFFF7043)
val DarkError            = Color(0xFFEF5350)
val DarkOnBackground     = Color(0xFFE0E0E0)
val DarkOnSurface        = Color(0xFFFFFFFF)
val DarkOnSurfaceVariant = Color(0xFFA0A0B0)
/**
 * This has the same value as DarkPrimaryContainer, which the dark scheme also uses as
 * outlineVariant, so both outline roles render alike.
 */
val DarkOutline          = Color(0xFF2A2A4E)
/**
 * This is not passed to the Material scheme; ThemeColors.success returns it only while the scheme
 * background equals DarkBackground.
 */
val DarkSuccess          = Color(0xFF69F0AE)
val DarkGoldBorder       = Color(0xFFFFD700)

// ── Light palette ─────────────────────────────────────────────────────────────
val LightBackground       = Color(0xFFF5F0E8)
val LightSurface          = Color(0xFFFFFBF5)
val LightSurfaceVariant   = Color(0xFFEFEBE0)
val LightPrimary          = Color(0xFFB8952E)
val LightOnPrimary        = Color(0xFFFFFFFF)
val LightPrimaryContainer = Color(0xFFF5ECD0)
val LightOnPrimaryContainer = Color(0xFF6B5200)
val LightSecondary        = Color(0xFF0288D1)
val LightOnSecondary      = Color(0xFFFFFFFF)
val LightTertiary         = Color(0xFFE64A19)
val LightError            = Color(0xFFD32F2F)
val LightOnBackground     = Color(0xFF2C2C2C)
val LightOnSurface        = Color(0xFF2C2C2C)
val LightOnSurfaceVariant = Color(0xFF6B6B80)
val LightOutline          = Color(0xFFE0DBD0)
val LightSuccess          = Color(0xFF2E7D32)
val LightGoldBorder       = Color(0xFFD4A843)

/** The app's gold accent. */
val TeaGold = DarkPrimary
