package com.jalnora.jaramana.ui.screens.dashboard

import kotlinx.coroutines.CoroutineScope

/** Reports to the completion callback that there is no cover URL. */
internal class ReplaceCoverErrorCallback(
    private val onComplete: (String?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Null tells onComplete that no cover URL is available.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        onComplete(null)
    }
}
