/*
 * Tells the completion callback that no image URL was produced by passing null.
 */
package com.jalnora.jaramana.ui.screens.dashboard

internal fun uploadSingleImageEmptyComplete(onComplete: (String?) -> Unit) {
    onComplete(null)
}
