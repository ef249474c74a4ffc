/*
 * Text-change callback that writes each new value into the shared edit-name state, replacing the
 * old value whole.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState

internal class EditSectionNameChanged(
    private val editSectionName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        editSectionName.value = it
    }
}
