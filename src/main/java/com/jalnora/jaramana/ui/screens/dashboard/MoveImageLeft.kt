/*
 * Moves one image a slot earlier in the shared product image list.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState

internal class MoveImageLeft(
    private val index: Int,
    private val productImages: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        val list = productImages.value.toMutableList()
        // Needs index of at least 1; at index 0, list[index - 1] throws.
        val temp = list[index]; list[index] = list[index - 1]; list[index - 1] = temp
        productImages.value = list
    }
}
