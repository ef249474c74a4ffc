/*
 * Maps a list index to its content type by applying contentType to items[index].
 */
package com.jalnora.jaramana.ui.screens.dashboard

class PromotionItemsContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
