/*
 * Keeps the cart as an observable in-memory list and mirrors it to a JSON file in app storage.
 * init loads the saved list, then each mutator builds a new list, publishes it through the state
 * flow and queues a background write. Cart lines are matched by product id and specs together.
 * Until init sets the file, writes do nothing.
 */
package com.jalnora.jaramana.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalnora.jaramana.data.model.CartItem
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object CartManager {

    private val _items = MutableStateFlow<List<CartItem>>(emptyList())
    val items: StateFlow<List<CartItem>> = _items.asStateFlow()

    private var cacheFile: File? = null
    private val gson = Gson()
    // One write at a time, so an older snapshot can never land after a newer one.
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * Call this before any change, because persist writes only once the file is set. A missing or
     * blank file leaves the current list as it is, while JSON that fails to parse or parses to
     * null resets it to empty.
     */
    fun init(context: Context) {
        cacheFile = File(context.filesDir, "cart_items.json")
        // Load saved cart on startup
        val saved = if (cacheFile?.exists() == true) cacheFile?.readText() else null
        if (!saved.isNullOrBlank()) {
            try {
                val type = object : TypeToken<List<CartItem>>() {}.type
                val items: List<CartItem>? = gson.fromJson(saved, type)
                _items.value = items ?: emptyList()
            } catch (_: Exception) {
                _items.value = emptyList()
            }
        }
    }

    private fun persist() {
        // The list is read when the queued job runs, not when persist is called, so the file gets
        // whatever cart is current then. Write errors are dropped.
        scope.launch {
            try {
                cacheFile?.writeText(gson.toJson(_items.value))
            } catch (_: Exception) {}
        }
    }

    fun addItem(item: CartItem) {
        val current = _items.value.toMutableList()
        // A match adds exactly one to the quantity, whatever quantity the passed item carries: a
        // line at 2 becomes 3.
        val existing = current.indexOfFirst { it.productId == item.productId && it.specs == item.specs }
        if (existing >= 0) {
            val old = current[existing]
            current[existing] = old.copy(quantity = old.quantity + 1)
        } else {
            current.add(item)
        }
        _items.value = current
        persist()
    }

    fun removeItem(productId: Int, specs: String) {
        _items.value = _items.value.filter { !(it.productId == productId && it.specs == specs) }
        persist()
    }

    fun updateQuantity(productId: Int, specs: String, quantity: Int) {
        if (quantity <= 0) {
            removeItem(productId, specs)
            return
        }
        // If nothing matches, the list stays the same but is still written out.
        _items.value = _items.value.map {
            if (it.productId == productId && it.specs == specs) it.copy(quantity = quantity) else it
        }
        persist()
    }

    fun clear() {
        _items.value = emptyList()
        persist()
    }

    val itemCount: Int get() = _items.value.sumOf { it.quantity }

    fun totalPrice(): Double = _items.value.sumOf { it.price * it.quantity }

    /**
     * Unlike totalPrice, which adds every symbol into one figure, this keeps currencies apart: 5 ×
     * 2 in one symbol and 1000 × 1 in another give 10 and 1000.
     */
    fun totalByCurrency(): Map<String, Double> {
        return _items.value.groupBy { it.currencySymbol }.mapValues { entry ->
            entry.value.sumOf { it.price * it.quantity }
        }
    }
}
