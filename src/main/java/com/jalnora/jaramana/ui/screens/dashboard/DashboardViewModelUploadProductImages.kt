/*
 * Hands the uploaded image URLs, unchanged, to the caller's completion callback.
 */
package com.jalnora.jaramana.ui.screens.dashboard

internal fun uploadProductImagesComplete(
    onComplete: (List<String>) -> Unit,
    urls: List<String>,
) {
    onComplete(urls)
}
