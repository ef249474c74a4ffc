/*
 * Callback that sets the shared flag to true to show the edit section view, and
 * SaveSectionNameAction sets it back to false.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState

internal class ShowEditSectionAction(
    private val showEditSection: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEditSection.value = true
    }
}
