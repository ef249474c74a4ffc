/*
 * Renders a Cancel button that closes the from-date picker by setting the shared visibility flag
 * to false, leaving the date unchanged.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun FromDateCancelButton(
    showFromPicker: MutableState<Boolean>
) {
    TextButton(onClick = { showFromPicker.value = false }) { Text("Cancel") }
}
