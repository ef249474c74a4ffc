/*
 * Renders a Select button that writes the to-picker's chosen date into shared text state,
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
internal fun ToDateConfirmButton(
    toPickerState: androidx.compose.material3.DatePickerState,
    dateFormat: SimpleDateFormat,
    toDate: MutableState<String>,
    showToPicker: MutableState<Boolean>
) {
    TextButton(onClick = {
        toPickerState.selectedDateMillis?.let { millis ->
            toDate.value = dateFormat.format(Date(millis))
        }
        showToPicker.value = false
    }) { Text("Select") }
}
