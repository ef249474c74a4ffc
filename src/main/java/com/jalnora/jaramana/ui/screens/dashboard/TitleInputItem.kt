/*
 * Shows titleInput's text in a DashboardTextField inside a lazy-list item and writes every edit
 * back to that same MutableState.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TitleInputItem(
    private val titleInput: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val value = titleInput.value

        // Remembered without keys, so one setter lambda survives recompositions and keeps writing
        // to the first titleInput it captured.
        val onValueChange: (String) -> Unit = remember {
            { v: String ->
                titleInput.value = v
            }
        }
        DashboardTextField(
            label = "عنوان الإشعار *",
            value = value,
            onValueChange = onValueChange,
            placeholder = "مثال: عرض حصري اليوم فقط!",
        )
    }
}
