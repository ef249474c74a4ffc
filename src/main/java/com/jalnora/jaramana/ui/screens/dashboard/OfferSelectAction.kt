package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import com.jalnora.jaramana.data.model.Offer

/** Tap handler that selects an [Offer] as `selectedOffer`. */
internal class OfferSelectAction(
    private val offer: Offer,
    private val selectedOffer: MutableState<Offer?>,
) : () -> Unit {
    /**
     * This replaces any previous selection. Tapping the same offer again leaves it selected.
     */
    override fun invoke() {
        selectedOffer.value = offer
    }
}
