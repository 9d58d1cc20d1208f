/*
 * Builds one shared Retrofit service for the Noovo site. The first read of apiService creates the
 * OkHttp client, then the Retrofit instance, then the service proxy, and later reads reuse them.
 * Response bodies are decoded with a Moshi converter built from MoshiUtils.moshiBuilder.
 */
package com.cyrilio.cuisine.services.noovo

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object NoovoApiClient {
    /**
     * The same host the search engine prefixes to the result paths. Relative service paths resolve
     * beneath it, so it keeps its trailing slash.
     */
    private const val BASE_URL = "https://www.noovomoi.ca/"

    private val httpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor(TimberLogger())
        // BODY level logs the headers and bodies of both requests and responses through Timber.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        // Connect, read and write each time out after 30 seconds.
        OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private val retrofit by lazy {
        // The Moshi converter decodes response bodies into the return types that NoovoApiService
        // declares.
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(MoshiUtils.moshiBuilder))
            .build()
    }

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still build one client
     * and one proxy.
     */
    val apiService: NoovoApiService by lazy {
        retrofit.create(NoovoApiService::class.java)
    }

    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            // The fixed prefix separates this client's log lines from other HTTP traffic.
            Timber.d("Cuisine Noovo API - retrofit: $message")
        }
    }
}
