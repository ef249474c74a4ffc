/*
 * Maps an index to a key through key(items[index]); an index outside items throws.
 */
package com.jalnora.jaramana.ui.screens.dashboard

class PromotionItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
