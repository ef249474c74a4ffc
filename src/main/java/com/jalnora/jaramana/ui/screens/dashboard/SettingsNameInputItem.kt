/*
 * Shows nameInput's text in a DashboardTextField inside a lazy-list item, with an empty
 * placeholder, and writes each edit back to that state.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SettingsNameInputItem(
    private val nameInput: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val value = nameInput.value

        // Keyed on nameInput, so the setter lambda is rebuilt only when a different state object
        // is passed in.
        val onValueChange: (String) -> Unit = remember(nameInput) {
            { v: String ->
                nameInput.value = v
            }
        }
        DashboardTextField(
            label = "اسم المتجر *",
            value = value,
            onValueChange = onValueChange,
            placeholder = "",
        )
    }
}
