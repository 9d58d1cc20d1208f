/*
 * Builds one Retrofit service for a recipe search site, created lazily in a chain: the first read
 * of apiService creates the Retrofit instance, which in turn creates the OkHttp client. The client
 * has 30-second connect, read and write timeouts and logs through Timber, and responses are parsed
 * by Moshi from the shared builder.
 */
package com.cyrilio.cuisine.services.hungrygirl

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object HungryGirlApiClient {
    private const val BASE_URL = "https://www.hungry-girl.com/"

    private val httpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor(TimberLogger())
        // BODY level logs headers and full bodies of every request and response, so search
        // payloads end up in debug logs.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(MoshiUtils.moshiBuilder))
            .build()
    }

    val apiService: HungryGirlApiService by lazy {
        retrofit.create(HungryGirlApiService::class.java)
    }

    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Hungry Girl API - retrofit: $message")
        }
    }
}
