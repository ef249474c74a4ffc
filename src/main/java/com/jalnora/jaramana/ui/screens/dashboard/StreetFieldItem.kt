/*
 * Lazy-list item that shows a DashboardTextField and writes each edit into the caller's
 * streetInput, from which the field reads its text back.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.StreetFieldItem(streetInput: MutableState<String>) {
    DashboardTextField(
        label   = "الشارع / الحي",
        value   = streetInput.value,
        onValue = { streetInput.value = it },
        hint    = ""
    )
}
