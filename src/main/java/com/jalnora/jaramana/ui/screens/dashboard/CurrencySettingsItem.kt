/*
 * Renders one settings row that shows the store's current currency symbol and a button offering to
 * switch to the other of two symbols, behind a confirmation dialog. A remembered boolean controls
 * whether the dialog is shown: the row button sets it, and dismissing, cancelling or confirming
 * clears it. Only the confirm path calls the view model's updateCurrency with the target symbol.
 * The symbol shown is read from the Store given at construction, so the label changes only when a
 * new Store reaches this item.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalnora.jaramana.data.model.Store

internal class CurrencySettingsItem(
    private val store: Store,
    private val viewModel: DashboardViewModel
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // remember keeps the dialog flag across recompositions, but the flag is local, so it
        // resets to false if this row leaves composition.
        val showCurrencyConfirm = remember { mutableStateOf(false) }
        val currentCurrency = store.currencySymbol
        // Two-way toggle: "$" maps to the other symbol, and any other value, including an empty or
        // unexpected symbol, maps to "$". For example, current "$" gives the other symbol as
        // target, and current other symbol gives "$".
        val targetCurrency = if (currentCurrency == "$") "ل.س" else "$"

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = "عملة المتجر",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "العملة الحالية: $currentCurrency",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    fontSize = 12.sp
                )
            }

            // The click only opens the dialog; the currency is not changed until the user
            // confirms.
            Button(
                onClick = { showCurrencyConfirm.value = true },
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.surface
                ),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.5f))
            ) {
                // The label names the target symbol, not the current one, so the user sees what
                // the click will switch to.
                CurrencyButtonLabel(targetCurrency)
            }
        }

        // The dialog is composed only while the flag is true. A back press, an outside tap and the
        // cancel button all clear it without calling the view model.
        if (showCurrencyConfirm.value) {
            val surface = MaterialTheme.colorScheme.surface
            // The confirm button gets the shared MutableState so it can close the dialog itself
            // after sending the update.
            AlertDialog(
                onDismissRequest = { showCurrencyConfirm.value = false },
                confirmButton = {
                    ConfirmCurrencyButton(viewModel, targetCurrency, showCurrencyConfirm)
                },
                dismissButton = { TextButton(onClick = { showCurrencyConfirm.value = false }) { dismissLabel() } },
                title = { dialogTitle() },
                text = {
                    Text(
                        "سيتم تغيير لاحقة العملة لجميع أسعار منتجاتك وعروضك من $currentCurrency إلى $targetCurrency",
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.67f)
                    )
                },
                containerColor = surface
            )
        }
    }
}

@Composable
private fun CurrencyButtonLabel(target: String) {
    Text("تغيير إلى $target", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
}

// Sends the new symbol and closes the dialog.
@Composable
private fun ConfirmCurrencyButton(
    viewModel: DashboardViewModel,
    targetCurrency: String,
    showCurrencyConfirm: MutableState<Boolean>
) {
    // updateCurrency runs before the flag is cleared, and both happen in the same click, so the
    // dialog never closes without the update being requested.
    TextButton(onClick = {
        viewModel.updateCurrency(targetCurrency)
        showCurrencyConfirm.value = false
    }) { Text("تأكيد", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold) }
}

/**
 * Label only; the cancel behaviour is wired at the AlertDialog call site.
 */
@Composable
private fun dismissLabel() {
    Text("إلغاء", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Title text for the confirmation dialog, styled bold on the surface colour.
 */
@Composable
private fun dialogTitle() {
    Text("تغيير عملة المتجر", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
}
