/*
 * Builds the search API service lazily. Reading apiService first creates retrofit, which in turn
 * creates httpClient, so nothing is built until the service is first needed. After that, every
 * caller shares the same instances.
 */
package com.cyrilio.cuisine.services.searches

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object MorduApiClient {
    private const val BASE_URL = "https://services.radio-canada.ca"

    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Mordu API - retrofit: $message")
        }
    }

    /**
     * Every request and response, bodies included, is logged through Timber at debug level. Each
     * call waits at most 30 seconds to connect, read or write.
     */
    private val httpClient: OkHttpClient by lazy {
        val timberLogger = TimberLogger()
        val loggingInterceptor = HttpLoggingInterceptor(timberLogger).apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    /**
     * Responses are parsed with the Moshi instance from MoshiUtils. The relative path in
     * MorduApiService resolves against BASE_URL.
     */
    private val retrofit: Retrofit by lazy {
        val moshi = MoshiUtils.moshiBuilder
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    val apiService: MorduApiService by lazy {
        retrofit.create(MorduApiService::class.java)
    }
}
