/*
 * Builds, on first use, one shared Retrofit service for the site's search endpoint. apiService
 * lazily creates retrofit, which lazily creates httpClient, so nothing is built until a call needs
 * it, and Kotlin's default synchronized lazy builds each one once, even across threads. Every
 * request and response body is logged through Timber at debug level.
 */
package com.cyrilio.cuisine.services.stefanofaita

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object StefanoFaitaApiClient {

    private const val BASE_URL = "https://www.stefanofaita.com"

    private val httpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(
                HttpLoggingInterceptor(TimberLogger())
                    .apply { level = HttpLoggingInterceptor.Level.BODY }
            )
            .build()
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(MoshiUtils.moshiBuilder))
            .build()
    }

    val apiService: StefanoFaitaApiService by lazy {
        retrofit.create(StefanoFaitaApiService::class.java)
    }

    /**
     * Sends each OkHttp log line to Timber with a fixed prefix.
     */
    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Stefano Faita API - retrofit: $message")
        }
    }
}
