/*
 * Shows a location's city as a full-width, end-aligned 14sp label, coloured with the theme's
 * primary colour when it equals the selected city and with onSurface otherwise.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.jalnora.jaramana.data.model.LocationData

@Composable
internal fun StoreCityLabel(loc: LocationData, selectedCity: MutableState<String>) {
    Text(text = loc.city, modifier = Modifier.fillMaxWidth(),
        color = if (selectedCity.value == loc.city) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        fontSize = 14.sp, textAlign = TextAlign.End)
}
