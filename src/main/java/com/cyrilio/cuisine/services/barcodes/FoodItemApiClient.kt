/*
 * Builds a single lazily created Retrofit client for the Open Food Facts API and exposes its
 * FoodItemApiService. Accessing apiService creates the Retrofit instance, which in turn builds the
 * OkHttp client with logging and timeouts. Responses are converted with Moshi from MoshiUtils.
 * Every request and response line is routed through Timber with a fixed prefix.
 */
package com.cyrilio.cuisine.services.barcodes

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object FoodItemApiClient {

    private const val BASE_URL = "https://world.openfoodfacts.org/"

    internal class TimberLogger : HttpLoggingInterceptor.Logger {

        override fun log(message: String) {
            Timber.d("Cuisine Barcodes Food Item API - retrofit: $message")
        }
    }

    private val httpClient: OkHttpClient by lazy {
        val interceptor = HttpLoggingInterceptor(TimberLogger())
        // BODY level logs headers and full request and response bodies for every call.
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        // Connecting, reading and writing each time out after 30 seconds.
        OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build()
    }

    private val retrofit: Retrofit by lazy {
        val moshiBuilder = MoshiUtils.moshiBuilder
        Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshiBuilder))
                .build()
    }


    val apiService: FoodItemApiService by lazy {
        retrofit.create(FoodItemApiService::class.java)
    }
}
