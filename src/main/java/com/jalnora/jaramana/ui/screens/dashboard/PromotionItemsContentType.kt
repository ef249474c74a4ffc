package com.jalnora.jaramana.ui.screens.dashboard

class PromotionItemsContentType(
    private val contentType: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items; the type comes from the item there.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
