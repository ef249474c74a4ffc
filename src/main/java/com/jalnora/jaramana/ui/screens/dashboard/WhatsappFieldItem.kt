/*
 * Lazy-list item that binds a PhoneField to the caller's whatsappInput: each edit replaces its
 * value, which the field shows on recomposition.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.WhatsappFieldItem(whatsappInput: MutableState<String>) {
    PhoneField(
        label   = "واتساب *",
        value   = whatsappInput.value,
        onValue = { whatsappInput.value = it }
    )
}
