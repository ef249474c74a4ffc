/*
 * Draws the full-width save button for the dashboard settings list. On click, it gathers every
 * edited field from the shared MutableState holders into one store-settings update. The isSaving
 * flag links the steps: a click sets it true, which disables further clicks and replaces the label
 * with a spinner. The trailing lambda given to viewModel.updateStoreSettings sets it false again.
 * Working hours are turned into JSON first, and the store's saved JSON is the fallback.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalnora.jaramana.data.model.Store

import org.json.JSONObject

internal class DashboardSettingsTabSaveItem(
    private val brandColor: Color,
    private val workingHours: MutableState<Map<String, String>>,
    private val store: Store,
    private val viewModel: DashboardViewModel,
    private val nameInput: MutableState<String>,
    private val descInput: MutableState<String>,
    private val whatsappInput: MutableState<String>,
    private val streetInput: MutableState<String>,
    private val colorInput: MutableState<String>,
    private val logoUrl: MutableState<String>,
    private val coverUrl: MutableState<String>,
    private val isOpenNow: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // While saving, a muted surface gradient replaces the brand gradient, which runs from full
        // brand color to 70% alpha, so the disabled state can be seen.
        val bgBrush = if (isSaving.value) Brush.linearGradient(
            listOf(
                MaterialTheme.colorScheme.surfaceVariant,
                MaterialTheme.colorScheme.surface
            )
        )
        else Brush.linearGradient(listOf(brandColor, brandColor.copy(alpha = 0.7f)))
        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
            .background(bgBrush).clickable(enabled = !isSaving.value) {
            // The flag is set before the request, so the next recomposition disables the click and
            // a second tap cannot send a duplicate update.
            isSaving.value = true
            // Falls back to the stored working hours when the edited map can't be serialized
            val hoursJson = try {
                JSONObject(workingHours.value).toString()
            } catch (e: Exception) {
                // If the store has no saved hours either, an empty JSON object is sent.
                store.workingHoursJson ?: "{}"
            }
            // The open state is sent as an integer, 1 for open and 0 for closed, and the fourth
            // argument is a fixed literal rather than an input field.
            viewModel.updateStoreSettings(
                nameInput.value, descInput.value,
                whatsappInput.value, "جرمانا",
                streetInput.value, colorInput.value,
                hoursJson, logoUrl.value,
                coverUrl.value, if (isOpenNow.value) 1 else 0,
            ) {
                // Only this lambda clears isSaving, so if it is never called the button stays
                // disabled with the spinner showing.
                isSaving.value = false
            }
        }.padding(18.dp), contentAlignment = Alignment.Center) {
            // The spinner and the disabled click both read the same flag, so they always show
            // together.
            if (isSaving.value) Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onSurface, strokeWidth = 2.dp
                )
                Text("جاري الحفظ...", color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
            }
            else Text(
                "💾 حفظ جميع الإعدادات",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
