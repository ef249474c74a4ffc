/*
 * Supplies one OkHttpClient, one Retrofit and one ApiService for the app-wide Hilt component, each
 * built from the one before it. The client carries logging and retry interceptors plus timeouts,
 * Retrofit binds that client to the build's base URL with a Gson converter, and the service is
 * generated from the ApiService interface.
 */
package com.jalnora.jaramana.data.api

import com.jalnora.jaramana.BuildConfig

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Retrofit requires the base URL to end with "/"; the relative paths in ApiService are
     * appended after it. The build sets it (https://api.marketapp.example/ unless a run points it
     * elsewhere).
     */
    private val BASE_URL = BuildConfig.API_BASE_URL

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient {
        // BASIC logs request and response lines only in debug builds; release builds log nothing.
        val logging = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BASIC
                    else HttpLoggingInterceptor.Level.NONE
        }
        // Interceptors run in the order they are added, so logging is the outer one and sees what
        // RetryInterceptor returns; each of the three 15-second timeouts applies to its own phase
        // of a call.
        return OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(RetryInterceptor(maxRetries = 3))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService =
        retrofit.create(ApiService::class.java)
}
