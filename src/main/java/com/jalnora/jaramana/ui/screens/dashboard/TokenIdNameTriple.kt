package com.jalnora.jaramana.ui.screens.dashboard

/** Suspend lambda that combines a token, an id and a name into a triple. */
internal class TokenIdNameTriple : suspend (String?, Int?, String?) -> Triple<String?, Int?, String?> {
    /**
     * Nulls pass through unchecked so the collector decides which combinations are usable.
     */
    override suspend fun invoke(token: String?, id: Int?, name: String?): Triple<String?, Int?, String?> =
        Triple(token, id, name)
}
