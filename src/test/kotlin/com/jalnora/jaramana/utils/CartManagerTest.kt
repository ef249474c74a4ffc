package com.jalnora.jaramana.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalnora.jaramana.data.model.CartItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartManagerTest {

    private fun item(id: Int, price: Double, symbol: String) = CartItem(
        productId = id, productName = "p$id", productImage = null, price = price,
        currencySymbol = symbol, storeId = 1, storeName = "s", storeAddress = "a", storeWhatsapp = "1"
    )

    @Test
    fun cartIsKeptAcrossARestartAndTotalsArePerCurrency() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        CartManager.init(context)
        CartManager.clear()
        CartManager.addItem(item(1, 5.0, "$"))
        CartManager.addItem(item(1, 5.0, "$"))
        CartManager.addItem(item(2, 1500.0, "ل.س"))
        CartManager.updateQuantity(2, "", 3)

        assertEquals(mapOf("$" to 10.0, "ل.س" to 4500.0), CartManager.totalByCurrency())
        assertEquals(5, CartManager.itemCount)

        // The file is written in the background, one queued write at a time: an empty job on the
        // cart's own write scope runs after every write queued so far. Then "restart": the
        // process's list is gone and init reads the file again.
        val scope = CartManager::class.java.getDeclaredField("scope").apply { isAccessible = true }
            .get(null) as CoroutineScope
        runBlocking { scope.launch { }.join() }
        @Suppress("UNCHECKED_CAST")
        val items = CartManager::class.java.getDeclaredField("_items").apply { isAccessible = true }
            .get(null) as MutableStateFlow<List<CartItem>>
        items.value = emptyList()
        CartManager.init(context)

        assertEquals(listOf(2, 3), CartManager.items.value.map { it.quantity })
        CartManager.updateQuantity(1, "", 0)
        assertEquals(listOf(2), CartManager.items.value.map { it.productId })
    }
}
