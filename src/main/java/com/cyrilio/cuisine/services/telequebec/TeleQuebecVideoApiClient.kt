/*
 * Builds a single Retrofit service for the video player API on top of one shared OkHttp client.
 * Reading apiService first creates retrofit, which in turn creates httpClient, so nothing is built
 * until the first use and each object is built only once. Every request and response passes
 * through the logging interceptor, which forwards each line to Timber at debug level.
 */
package com.cyrilio.cuisine.services.telequebec

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object TeleQuebecVideoApiClient {

    private const val BASE_URL = "https://mnmedias.api.telequebec.tv/"

    private val httpClient: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor(TimberLogger()).apply {
            // BODY level logs headers and complete bodies of every call, so large JSON responses
            // reach the log in full.
            level = HttpLoggingInterceptor.Level.BODY
        }

        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(MoshiUtils.moshiBuilder))
            .build()
    }

    val apiService: TeleQuebecVideoApiService by lazy {
        retrofit.create(TeleQuebecVideoApiService::class.java)
    }

    // -------------------------------------------------------------------------
    // Internal Timber logger
    // -------------------------------------------------------------------------

    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine TeleQuebec Video API - retrofit: $message")
        }
    }
}
