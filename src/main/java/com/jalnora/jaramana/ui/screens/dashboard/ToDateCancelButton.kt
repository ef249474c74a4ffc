/*
 * Renders a Cancel button that closes the to-date picker by setting the shared visibility flag to
 * false, leaving the date unchanged.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ToDateCancelButton(
    showToPicker: MutableState<Boolean>
) {
    TextButton(onClick = { showToPicker.value = false }) { Text("Cancel") }
}
