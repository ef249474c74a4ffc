/*
 * Calls the completion callback with null, the same as the other empty-upload completion.
 */
package com.jalnora.jaramana.ui.screens.dashboard

internal fun uploadSingleImageEmptyAltComplete(onComplete: (String?) -> Unit) {
    onComplete(null)
}
