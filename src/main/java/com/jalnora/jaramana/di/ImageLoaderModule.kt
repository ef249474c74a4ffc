/*
 * Provides the app-wide Coil image loader through Hilt. It has a memory cache sized from the heap
 * limit and a fixed-size disk cache under the app cache directory, with both caches enabled.
 */
package com.jalnora.jaramana.di

import android.content.Context
import coil.ImageLoader
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ImageLoaderModule {

    @Provides
    @Singleton
    fun provideImageLoader(
        @ApplicationContext context: Context
    ): ImageLoader {
        // The later crossfade(300) call sets the fade duration, so images fade in over 300 ms.
        return ImageLoader.Builder(context)
            // Memory cache: 25% of available memory
            .memoryCache {
                // maxMemory() is a Long and the product is a Double, truncated by toInt(). For
                // example, a 256 MB heap limit gives a 64 MB memory cache.
                MemoryCache.Builder(context)
                    .maxSizeBytes((Runtime.getRuntime().maxMemory() * 0.25).toInt())
                    .build()
            }
            // Disk cache: 50 MB
            .diskCache {
                // The directory sits under cacheDir, so the system may clear it when storage runs
                // low.
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve("image_cache"))
                    .maxSizeBytes(50 * 1024 * 1024) // 50MB
                    .build()
            }
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .crossfade(true)
            .crossfade(300)
            .build()
    }
}
