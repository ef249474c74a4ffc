/*
 * Holds home screen data as one immutable snapshot whose defaults describe the state before
 * anything loads: loading is on, every list is empty, and store paging starts at page 1 with more
 * pages assumed. Changes are made by copying with new field values.
 */
package com.jalnora.jaramana.ui.screens.home

import com.jalnora.jaramana.data.model.Banner
import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.FlashSignal
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Store

/**
 * selectedRadioIndex defaults to 0 while radioStations starts empty, so it is a valid index only
 * once a station exists.
 */
data class HomeState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val userCity: String = "جرمانا",
    val banners: List<Banner> = emptyList(),
    val categories: List<Category> = emptyList(),
    val stores: List<Store> = emptyList(),
    val featuredStores: List<Store> = emptyList(),
    val offers: List<Offer> = emptyList(),
    val flashSignals: List<FlashSignal> = emptyList(),
    val tickerEnabled: Boolean = true,
    val tickerBgColor: String = "#1a1a2e",
    val tickerTextColor: String = "#C9A84C",
    val tickerSpeed: Int = 5,
    val tickerFontStyle: String = "normal",
    val tickerFontSize: Int = 14,
    val tickerBlink: Boolean = false,
    val tickerBlinkSpeed: Int = 5,
    val currentPage: Int = 1,
    val hasMoreStores: Boolean = true,
    val error: String? = null,
    val deliveryEnabled: Boolean = false,
    val deliveryWhatsapp: String = "",
    val radioEnabled: Boolean = false,
    val radioStations: List<RadioStation> = emptyList(),
    val selectedRadioIndex: Int = 0,
    val isDarkMode: Boolean = false
)
