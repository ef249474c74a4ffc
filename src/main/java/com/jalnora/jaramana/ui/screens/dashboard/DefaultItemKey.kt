package com.jalnora.jaramana.ui.screens.dashboard

/** Default per-item lambda of `items`: yields null for every item. */
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * This is always null whatever the item, so no item gets its own key.
     */
    override fun invoke(it: Any?): Nothing? = null
}
