/*
 * Tells Dagger how to build the Room database and its four DAOs; AppGraph also calls these
 * functions directly. With fallbackToDestructiveMigration, a schema version change that has no
 * migration drops and recreates every table, the pending upload queue included, instead of
 * failing.
 */
package com.jalnora.jaramana.di

import android.content.Context
import androidx.room.Room
import com.jalnora.jaramana.data.local.AppDatabase
import com.jalnora.jaramana.data.local.CategoryDao
import com.jalnora.jaramana.data.local.OfferDao
import com.jalnora.jaramana.data.local.PendingUploadDao
import com.jalnora.jaramana.data.local.StoreDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "jaramana.db")
            .fallbackToDestructiveMigration()
            .build()

    /**
     * The DAO providers are unscoped; each call asks the database for its DAO.
     */
    @Provides
    fun provideStoreDao(db: AppDatabase): StoreDao = db.storeDao()

    @Provides
    fun provideCategoryDao(db: AppDatabase): CategoryDao = db.categoryDao()

    @Provides
    fun provideOfferDao(db: AppDatabase): OfferDao = db.offerDao()

    @Provides
    fun providePendingUploadDao(db: AppDatabase): PendingUploadDao = db.pendingUploadDao()
}
