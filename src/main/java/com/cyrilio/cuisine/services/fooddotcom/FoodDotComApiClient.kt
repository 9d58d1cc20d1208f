/*
 * Gives lazy Retrofit access to the food.com API. The first read of apiService creates the
 * Retrofit instance, which in turn creates the OkHttp client, so nothing is built until a service
 * is needed. Bodies are converted with the Moshi instance from MoshiUtils, and traffic is logged
 * through Timber.
 */
package com.cyrilio.cuisine.services.fooddotcom

import java.util.concurrent.TimeUnit

import com.cyrilio.cuisine.utils.MoshiUtils
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import timber.log.Timber

object FoodDotComApiClient {
    private const val BASE_URL = "https://api.food.com/"

    private class TimberLogger: HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Food.Com API - retrofit: $message")
        }
    }

    /**
     * OkHttpClient singleton
     */
    private val httpClient: OkHttpClient by lazy {
        val httpLoggingInterceptor = HttpLoggingInterceptor(TimberLogger()).apply {
            // At BODY level, the headers and full bodies of every request and response are passed
            // to Timber at debug level.
            this.level = HttpLoggingInterceptor.Level.BODY
        }
        // Connecting, reading and writing each wait up to 30 seconds before the call fails.
        OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .build()
    }

    /**
     * Retrofit service singleton
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(BASE_URL).client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(MoshiUtils.moshiBuilder))
            .build()
    }

    /**
     * @return FoodDotCom access
     */
    val apiService: FoodDotComApiService by lazy {
        retrofit.create(FoodDotComApiService::class.java)
    }
}
