package com.jalnora.jaramana.ui.screens.dashboard

import kotlinx.coroutines.CoroutineScope

/** Passes the cover URL to the completion callback. */
internal class ReplaceCoverUrlCallback(
    private val onComplete: (String?) -> Unit,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is ignored, and onComplete gets the cover URL unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        onComplete(url)
    }
}
