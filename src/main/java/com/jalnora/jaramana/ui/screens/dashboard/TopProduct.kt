package com.jalnora.jaramana.ui.screens.dashboard

// ── TopProduct ────────────────────────────────────────────────────────────────
data class TopProduct(
    val productId: Int,
    val name:      String,
    val views:     Int,
)
