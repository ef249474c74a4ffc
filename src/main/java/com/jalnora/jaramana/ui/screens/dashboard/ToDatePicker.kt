/*
 * Shows a Material date picker bound to the caller-owned to-date state and can be called only
 * inside a column scope.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ToDatePicker(
    toPickerState: androidx.compose.material3.DatePickerState
) {
    DatePicker(state = toPickerState)
}
