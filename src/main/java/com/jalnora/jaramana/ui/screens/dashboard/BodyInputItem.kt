/*
 * Shows bodyInput's text in a DashboardTextField inside a lazy-list item and writes every edit
 * back to that same MutableState.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class BodyInputItem(
    private val bodyInput: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val value = bodyInput.value

        // Remembered without keys, so one setter lambda survives recompositions and keeps writing
        // to the first bodyInput it captured.
        val onValueChange: (String) -> Unit = remember {
            { v: String ->
                bodyInput.value = v
            }
        }
        DashboardTextField(
            label = "نص الرسالة *",
            value = value,
            onValueChange = onValueChange,
            placeholder = "اكتب تفاصيل العرض أو الإعلان...",
        )
    }
}
