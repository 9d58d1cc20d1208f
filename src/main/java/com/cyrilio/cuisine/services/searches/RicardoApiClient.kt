/*
 * Supplies a single Retrofit service for the recipe site. An OkHttp client with 30-second timeouts
 * and logging through Timber is wrapped by Retrofit with a Moshi converter. Each layer is lazy, so
 * the first read of apiService creates retrofit, which in turn creates httpClient.
 */
package com.cyrilio.cuisine.services.searches

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

/**
 * API client for the Cuisine Ricardo website.
 */
object RicardoApiClient {

    private const val BASE_URL = "https://www.ricardocuisine.com"

    private val httpClient by lazy {
        val interceptor = HttpLoggingInterceptor(TimberLogger())
        // BODY level logs headers and full request and response bodies, so every search payload
        // reaches the debug log.
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build()
    }

    private val retrofit by lazy {
        val moshiBuilder = MoshiUtils.moshiBuilder
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshiBuilder))
            .build()
    }

    val apiService: RicardoApiService by lazy { retrofit.create(RicardoApiService::class.java) }

    internal class TimberLogger : HttpLoggingInterceptor.Logger {

        override fun log(message: String) {
            Timber.d("Cuisine Ricardo API - retrofit: $message")
        }
    }
}
