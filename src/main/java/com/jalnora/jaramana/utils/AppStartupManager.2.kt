package com.jalnora.jaramana.utils

val CITY_MAP = mapOf(
    "جرمانا" to "jaramana"
)

fun sanitizeForTopic(text: String): String {
    // Mapped names skip sanitizing. Any other name keeps only a-z, 0-9, _ and -, so a non-Latin
    // name ends up as "unknown".
    return CITY_MAP[text.trim()] ?: text.lowercase()
        .replace(Regex("\\s+"), "_")
        .replace(Regex("[^a-z0-9_-]"), "")
        .replace(Regex("_+"), "_")
        .trim('_')
        .ifEmpty { "unknown" }
}
