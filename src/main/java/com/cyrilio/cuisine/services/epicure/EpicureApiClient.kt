/*
 * Builds a single shared Retrofit service for the recipe search API by wiring an OkHttp client
 * with logging and timeouts to a Moshi converter. Each piece is a lazy property, so nothing is
 * constructed until apiService is first read, and that read then builds retrofit and httpClient in
 * turn.
 */
package com.cyrilio.cuisine.services.epicure

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object EpicureApiClient {
    private const val BASE_URL: String = "https://epicure.com/"

    private val httpClient: OkHttpClient by lazy {
        val interceptor = HttpLoggingInterceptor(TimberLogger())
        // BODY level passes full request and response headers and bodies to TimberLogger, which
        // writes them at debug level.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(
                MoshiUtils.moshiBuilder))
            .build()
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create only one
     * service instance.
     */
    val apiService: EpicureApiService by lazy {
        retrofit.create(EpicureApiService::class.java)
    }

    private class TimberLogger: HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
           Timber.d("Cuisine Epicure API - retrofit: $message")
        }
    }
}
