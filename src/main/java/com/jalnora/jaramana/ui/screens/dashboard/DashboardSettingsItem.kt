/*
 * Renders an editor for a store's weekly working hours, one row per entry in days, and a button
 * that saves them with the other store settings. Hours are kept in the shared workingHours state
 * as a map from day key to either "closed" or an "open-close" string. Every row reads its day's
 * string and splits it into the open and close times that its pickers show. Each switch or picker
 * change builds a new map with that day's entry replaced. The button serializes the map to JSON
 * and passes it to viewModel.updateStoreSettings together with the current values of the other
 * input states.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalnora.jaramana.ui.components.JaramanaTimePicker
import com.jalnora.jaramana.ui.theme.ThemeColors

import org.json.JSONObject

/**
 * The caller owns all MutableState arguments, so edits made here are visible to whoever else reads
 * them.
 */
@Composable
fun DashboardSettingsItem(
    days: List<Pair<String, String>>,
    brandColor: Color,
    workingHours: MutableState<Map<String, String>>,
    viewModel: DashboardViewModel,
    nameInput: MutableState<String>, descInput: MutableState<String>, whatsappInput: MutableState<String>,
    streetInput: MutableState<String>, colorInput: MutableState<String>,
    logoUrl: MutableState<String>, coverUrl: MutableState<String>, isOpenNow: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // عنوان الأيام
        Text("ساعات العمل", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.End)

        days.forEach { (key, label) ->
            val cur  = workingHours.value[key] ?: "9:00-22:00"
            // The exact string "closed" is the only value that marks a day as shut.
            val isClosed = cur == "closed"
            // Only the first two pieces of the split are read, so "10:00-18:00" gives open "10:00"
            // and close "18:00".
            val parts = if (!isClosed) cur.split("-") else listOf("09:00", "22:00")
            val open = parts.getOrNull(0)?.trim() ?: "09:00"
            // A value with no "-" falls back here, so "10:00" shows open "10:00" and close
            // "22:00".
            val close= parts.getOrNull(1)?.trim() ?: "22:00"

            // The row holds the switch, then the times or the closed label, then the day's label.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Toggle (مفتوح/مغلق)
                Switch(checked = !isClosed, onCheckedChange = {
                    workingHours.value = workingHours.value.toMutableMap().apply { put(key, if (it) "09:00-22:00" else "closed") }
                }, colors = SwitchDefaults.colors(checkedTrackColor = ThemeColors.success, uncheckedTrackColor = MaterialTheme.colorScheme.error))

                // إذا مفتوح: عرض أوقات
                if (!isClosed) {
                    // weight(1f) lets the time area take the width the switch and day label leave
                    // free.
                    Row(Modifier.weight(1f).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.weight(1f)) {
                            // Only the close half is rewritten and open is kept as parsed, so
                            // picking "20:00" on "10:00-18:00" stores "10:00-20:00".
                            JaramanaTimePicker("إغلاق", close, onTimeSelected = { t -> workingHours.value = workingHours.value.toMutableMap().apply { put(key, "$open-$t") } }, brandColor = brandColor)
                        }
                        // In the row, the close picker comes before this dash and the open picker
                        // after it.
                        Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        Box(Modifier.weight(1f)) {
                            // Mirror of the close picker: "10:00-18:00" with "08:00" picked
                            // becomes "08:00-18:00".
                            JaramanaTimePicker("فتح", open, onTimeSelected = { t -> workingHours.value = workingHours.value.toMutableMap().apply { put(key, "$t-$close") } }, brandColor = brandColor)
                        }
                    }
                } else {
                    // Takes the same weight as the time area, so the day label stays at the row's
                    // end.
                    Text("مغلق", color = MaterialTheme.colorScheme.error, fontSize = 13.sp, modifier = Modifier.weight(1f).padding(horizontal = 8.dp), textAlign = TextAlign.Center)
                }

                // اسم اليوم
                Text(label, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // This spacer is also spaced by the Column's 8dp, so rows end up 8 + 6 + 8 = 22dp
            // apart.
            Spacer(Modifier.height(6.dp))
        }

        // زر تطبيق ساعات العمل
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .background(brandColor.copy(alpha = 0.2f))
                .border(1.dp, brandColor.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                .clickable { viewModel.updateStoreSettings(nameInput.value, descInput.value, whatsappInput.value, "جرمانا", streetInput.value, colorInput.value, JSONObject(workingHours.value).toString(), logoUrl.value, coverUrl.value, if (isOpenNow.value) 1 else 0) {} }
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // Clicking the enclosing Box sends a fixed area string, the map as JSON text and
            // isOpenNow as 1 or 0, with an empty completion callback.
            Text("تطبيق ساعات العمل", color = brandColor, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
        }
    }
}
