/*
 * Builds one shared Retrofit service for the Butterball API. A lazily created OkHttp client with
 * 30-second timeouts and body logging feeds a lazy Retrofit instance that uses Moshi conversion,
 * and that instance backs the lazy apiService. Nothing is built until apiService is first read.
 */
package com.cyrilio.cuisine.services.butterballusa

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object ButterballUSAApiClient {
    private const val BASE_URL: String = "https://api.butterball.com"

    private val httpClient: OkHttpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor(TimberLogger())
        // BODY level logs full request and response bodies through Timber.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        val builder = MoshiUtils.moshiBuilder
        Retrofit.Builder().apply {
            baseUrl(BASE_URL)
            client(httpClient)
            // Responses are converted with the Moshi instance taken from MoshiUtils.
            addConverterFactory(MoshiConverterFactory.create(builder))
        }.build()
    }

    /**
     * API service instance
     */
    val apiService: ButterballUSAApiService by lazy {
        retrofit.create(ButterballUSAApiService::class.java)
    }

    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Butterball USA API - retrofit: $message")
        }
    }
}
