/*
 * Builds a Retrofit service for the Betty Crocker search API on first use. Reading apiService
 * creates the Retrofit instance, which in turn creates the OkHttp client, so nothing is built
 * before then, and the same instances are reused afterwards. Each call gets 30-second connect,
 * read and write timeouts and is logged through Timber.
 */
package com.cyrilio.cuisine.services.bettycrocker

import java.util.concurrent.TimeUnit

import com.cyrilio.cuisine.utils.MoshiUtils

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import timber.log.Timber

object BettyCrockerApiClient {

    /**
     * Retrofit requires this trailing slash; endpoint paths are resolved against it.
     */
    private const val BASE_URL = "https://www.bettycrocker.com/"

    private val httpClient: OkHttpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor(TimberLogger()).apply {
            // BODY logs headers and full request and response bodies through TimberLogger at debug
            // level.
            this.level = HttpLoggingInterceptor.Level.BODY
        }

        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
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

    val apiService: BettyCrockerApiService by lazy {
        retrofit.create(BettyCrockerApiService::class.java)
    }

    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Betty Crocker API - retrofit: $message")
        }
    }
}
