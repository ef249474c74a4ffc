/*
 * Defines the Room database with four tables and the DAO interfaces that read and write them: the
 * cached stores, categories and offers of the home feed, plus the queue of image uploads. The
 * three cache DAOs follow one pattern. A REPLACE insert overwrites any row with the same primary
 * key, and clearAll empties the table, so a refresh can clear a table and then insert. Every DAO
 * method is suspend, so callers run them from a coroutine.
 */
package com.jalnora.jaramana.data.local

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase

/**
 * The offline cache of the home feed, and the queue of image uploads that wait for the network.
 */
@Database(
    entities = [StoreEntity::class, CategoryEntity::class, OfferEntity::class, PendingImageUpload::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun storeDao(): StoreDao
    abstract fun categoryDao(): CategoryDao
    abstract fun offerDao(): OfferDao
    abstract fun pendingUploadDao(): PendingUploadDao
}

@Dao
interface StoreDao {
    @Query("SELECT * FROM stores")
    suspend fun getAll(): List<StoreEntity>

    /**
     * Room stores Boolean columns as integers, so 1 selects the featured stores.
     */
    @Query("SELECT * FROM stores WHERE isFeatured = 1")
    suspend fun getFeaturedStores(): List<StoreEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStores(stores: List<StoreEntity>)

    @Query("DELETE FROM stores")
    suspend fun clearAll()
}

@Dao
interface CategoryDao {
    @Query("SELECT * FROM categories ORDER BY sortOrder")
    suspend fun getAll(): List<CategoryEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<CategoryEntity>)

    @Query("DELETE FROM categories")
    suspend fun clearAll()
}

@Dao
interface OfferDao {
    @Query("SELECT * FROM offers")
    suspend fun getAll(): List<OfferEntity>

    /** The newest offers first (the highest ids), at most 20. */
    @Query("SELECT * FROM offers ORDER BY id DESC LIMIT 20")
    suspend fun getLatest(): List<OfferEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(offers: List<OfferEntity>)

    @Query("DELETE FROM offers")
    suspend fun clearAll()
}

@Dao
interface PendingUploadDao {
    /**
     * No conflict strategy is given, so Room's default ABORT applies; with id left at 0 the row
     * gets a newly generated id.
     */
    @Insert
    suspend fun insert(upload: PendingImageUpload)

    @Query("SELECT * FROM pending_image_uploads ORDER BY id")
    suspend fun getAll(): List<PendingImageUpload>

    @Delete
    suspend fun delete(upload: PendingImageUpload)
}
