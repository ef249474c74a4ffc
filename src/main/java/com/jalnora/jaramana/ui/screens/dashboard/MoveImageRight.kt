/*
 * Moves one image a slot later in the shared product image list.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState

internal class MoveImageRight(
    private val index: Int,
    private val productImages: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        val list = productImages.value.toMutableList()
        // Needs index below size - 1; with 3 images, index 2 reads list[3] and throws.
        val temp = list[index]; list[index] = list[index + 1]; list[index + 1] = temp
        productImages.value = list
    }
}
