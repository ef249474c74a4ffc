/*
 * Maps a list index to the key of the item at that index.
 */
package com.jalnora.jaramana.ui.screens.dashboard

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
