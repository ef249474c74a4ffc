/*
 * Provides a labelled, tappable time field that opens a Material 3 clock dialog. Both the shown
 * value and the dialog's starting hour and minute come from the time string. The open flag is
 * local state, and a chosen time only leaves through onTimeSelected, so the caller must store it
 * and pass it back in as time for the field to change.
 */
package com.jalnora.jaramana.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Shows [time] ("HH:mm") under [label]; a tap opens a 24-hour clock dialog whose confirm button
 * hands the chosen time to [onTimeSelected], again as "HH:mm".
 */
@Composable
fun JaramanaTimePicker(
    label: String,
    time: String,
    onTimeSelected: (String) -> Unit,
    brandColor: Color
) {
    // Local open flag: a click on the field sets it, and every way out of the dialog clears it.
    var showDialog by remember { mutableStateOf(false) }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .border(1.dp, brandColor.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                .clickable { showDialog = true }
                .padding(vertical = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(time, color = brandColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
    if (showDialog) {
        // The picker state exists only while the dialog is in composition, so each opening starts
        // again from the current time. For example, "14:30" gives 14 and 30, and "7" gives 7 and
        // 0. An empty or non-numeric part falls back to 9 for the hour or 0 for the minute.
        val parts = time.split(":")
        val pickerState = rememberTimePickerState(
            initialHour = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: 9,
            initialMinute = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 0,
            is24Hour = true
        )
        // Confirm formats with Locale.US so the digits stay ASCII, padded to two places (hour 7,
        // minute 5 gives "07:05"). Dismissing or cancelling closes without calling onTimeSelected.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    onTimeSelected(String.format(Locale.US, "%02d:%02d", pickerState.hour, pickerState.minute))
                    showDialog = false
                }) { Text("تأكيد", color = brandColor) }
            },
            dismissButton = { TextButton(onClick = { showDialog = false }) { Text("إلغاء") } },
            title = { Text(label) },
            text = { TimePicker(state = pickerState) }
        )
    }
}
