/*
 * Key function that returns null for every model passed in.
 */
package com.jalnora.jaramana.ui.screens.dashboard

object PromotionItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(model: Any?) = null
}
