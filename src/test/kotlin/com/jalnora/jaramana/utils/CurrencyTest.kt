/*
 * Checks price formatting. CurrencyViewModel places the symbol saved in preferences before or
 * after the amount, and formatPrice drops decimals for whole amounts and otherwise shows two.
 */
package com.jalnora.jaramana.utils

import androidx.test.core.app.ApplicationProvider
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.ui.shared.CurrencyViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrencyTest {

    @Test
    fun aPriceIsFormattedWithTheSavedSymbolAndPosition() {
        val prefs = PreferencesManager(ApplicationProvider.getApplicationContext())
        runBlocking { prefs.saveCurrencySettings("$", "before", "dollar") }
        assertEquals("$ 1500", CurrencyViewModel(prefs).format(1500.0))

        runBlocking { prefs.saveCurrencySettings("ل.س", "after", "lira") }
        assertEquals("12.5 ل.س", CurrencyViewModel(prefs).format(12.5))

        assertEquals("5 $", formatPrice(5.0, "$"))
        // Called with no symbol, formatPrice puts $ after the amount.
        assertEquals("5.50 $", formatPrice(5.5))
    }
}
