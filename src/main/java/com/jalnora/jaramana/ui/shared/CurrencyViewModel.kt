package com.jalnora.jaramana.ui.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.utils.formatPrice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import java.util.Locale

@HiltViewModel
class CurrencyViewModel @Inject constructor(
    private val prefs: PreferencesManager,
) : ViewModel() {

    // Read the stored values synchronously at construction so the initial
    // state already holds them; blank ones fall back as in the flow below.
    private val initialSymbol   = runBlocking { prefs.currencySymbol.first()?.takeIf { it.isNotBlank() }   ?: "ل.س" }
    private val initialPosition = runBlocking { prefs.currencyPosition.first()?.takeIf { it.isNotBlank() } ?: "after" }

    /**
     * Upstream stays collected for 5 s after the last subscriber leaves, so a short gap does not
     * restart it.
     */
    val state: StateFlow<CurrencyState> =
        combine(prefs.currencySymbol, prefs.currencyPosition) { symbol, position ->
            CurrencyState(
                symbol   = symbol.takeIf { !it.isNullOrBlank() } ?: "ل.س",
                position = position.takeIf { !it.isNullOrBlank() } ?: "after",
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            CurrencyState(initialSymbol, initialPosition),
        )

    fun format(price: Double): String {
        val s      = state.value
        // Whole values print without decimals, e.g. 1500.0 gives "1500".
        val priceStr = if (price == price.toLong().toDouble())
            price.toLong().toString()
        else
            String.format(Locale.US, "%.10f", price).trimEnd('0').trimEnd('.')
        // Any position other than "before" puts the symbol after.
        return if (s.position == "before") "${s.symbol} $priceStr" else "$priceStr ${s.symbol}"
    }
}

/** The screen's CurrencyViewModel, its state kept current while the caller is shown. */
@Composable
fun savedCurrency(): CurrencyViewModel = hiltViewModel<CurrencyViewModel>().also { it.state.collectAsState().value }

/** A shown price: in its own currency when it has one, else in the app's saved symbol and position. */
@Composable
fun shownPrice(price: Double, currencySymbol: String?): String =
    if (currencySymbol.isNullOrBlank()) savedCurrency().format(price) else formatPrice(price, currencySymbol)
