/*
 * Makes one image the first in the shared product image list, shifting the earlier ones back by
 * one.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState

internal class MoveImageToFront(
    private val index: Int,
    private val url: String,
    private val productImages: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        val list = productImages.value.toMutableList()
        // Inserts url rather than the removed item; with [a,b,c], index 2 and url c, the result is
        // [c,a,b].
        list.removeAt(index); list.add(0, url)
        productImages.value = list
    }
}
