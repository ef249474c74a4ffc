/*
 * Renders a Select button that writes the from-picker's chosen date into shared text state,
 * formatted by the caller's pattern, and then closes the picker.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date

@Composable
internal fun FromDateConfirmButton(
    fromPickerState: androidx.compose.material3.DatePickerState,
    dateFormat: SimpleDateFormat,
    fromDate: MutableState<String>,
    showFromPicker: MutableState<Boolean>
) {
    TextButton(onClick = {
        fromPickerState.selectedDateMillis?.let { millis ->
            fromDate.value = dateFormat.format(Date(millis))
        }
        showFromPicker.value = false
    }) { Text("Select") }
}
