/*
 * Builds one shared Retrofit service for the recipe web API. Reading apiService the first time
 * creates the lazy retrofit, which in turn creates the lazy httpClient, so each is built once and
 * then reused. Every request and response, bodies included, goes to Timber at debug level with a
 * fixed prefix.
 */
package com.cyrilio.cuisine.services.hellofresh

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object HelloFreshApiClient {
    private const val BASE_URL = "https://www.hellofresh.ca"

    private val httpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor(TimberLogger())
        // BODY level logs the headers and the full bodies of both requests and responses.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private val retrofit by lazy {
        val moshi = MoshiUtils.moshiBuilder

        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    val apiService by lazy {
        retrofit.create(HelloFreshApiService::class.java)
    }

    private class TimberLogger : HttpLoggingInterceptor.Logger{
        override fun log(message: String) {
            Timber.d("Cuisine Hello Fresh API - retrofit: $message")
        }
    }
}
