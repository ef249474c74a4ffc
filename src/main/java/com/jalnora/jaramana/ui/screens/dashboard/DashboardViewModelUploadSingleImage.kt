/*
 * Passes one uploaded image URL to the completion callback, never null here.
 */
package com.jalnora.jaramana.ui.screens.dashboard

internal fun uploadSingleImageComplete(
    onComplete: (String?) -> Unit,
    url: String,
) {
    onComplete(url)
}
