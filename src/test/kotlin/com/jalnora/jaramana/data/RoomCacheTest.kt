/*
 * Runs the AppModule DAOs against a real Room database under Robolectric. It checks that inserting
 * an existing id replaces that row, that the featured query selects by isFeatured, and that the
 * latest-offers query both caps and orders its result.
 */
package com.jalnora.jaramana.data

import androidx.test.core.app.ApplicationProvider
import com.jalnora.jaramana.data.local.OfferEntity
import com.jalnora.jaramana.data.local.StoreEntity
import com.jalnora.jaramana.di.AppModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomCacheTest {

    @Test
    fun anInsertReplacesItsRowAndTheFeaturedAndLatestQueriesSelect() = runBlocking {
        val db = AppModule.provideDatabase(ApplicationProvider.getApplicationContext())
        try {
            val stores = AppModule.provideStoreDao(db)
            stores.insertStores(listOf(
                StoreEntity(id = 1, name = "old", whatsapp = "1", city = "c"),
                StoreEntity(id = 2, name = "two", whatsapp = "2", city = "c", isFeatured = 1)
            ))
            // This reuses id 1, so the row's name changes from old to new and it becomes featured;
            // getAll below must still hold only two rows.
            stores.insertStores(listOf(StoreEntity(id = 1, name = "new", whatsapp = "1", city = "c", isFeatured = 1)))
            assertEquals(listOf("new", "two"), stores.getAll().sortedBy { it.id }.map { it.name })
            // Store 3 keeps the default isFeatured, and the featured query below must leave it
            // out.
            stores.insertStores(listOf(StoreEntity(id = 3, name = "plain", whatsapp = "3", city = "c")))
            assertEquals(setOf(1, 2), stores.getFeaturedStores().map { it.id }.toSet())

            val offers = AppModule.provideOfferDao(db)
            offers.insertAll((1..25).map { OfferEntity(it, 1, "o$it", null, 1.0, null, null) })
            val latest = offers.getLatest()
            // Of the 25 offers, 20 come back with the highest id first, so id 25 leads.
            assertEquals(20, latest.size)
            assertEquals(25, latest.first().id)
        } finally {
            db.close()
        }
    }
}
