/*
 * Pairs an offer's id and title with its view count.
 */
package com.jalnora.jaramana.ui.screens.dashboard

data class TopOffer(
    val offerId: Int,
    val title:   String,
    val views:   Int,
)
