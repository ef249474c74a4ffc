/*
 * Sets the shared selected category id to one category's id when invoked, for example as a click
 * handler.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import com.jalnora.jaramana.data.model.Category

internal class SelectCategoryAction(
    private val cat: Category,
    private val selectedCategoryId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectedCategoryId.value = cat.id
    }
}
