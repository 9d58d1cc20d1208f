/*
 * Builds a lazily created Retrofit service for a recipe search endpoint: the first read of
 * apiService creates Retrofit, which creates the OkHttp client. Each request passes through a
 * body-level Timber logger and then through an interceptor that adds brand and locale headers, and
 * responses are parsed with Moshi.
 */
package com.cyrilio.cuisine.services.knorr

import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.MoshiUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object KnorrApiClient {
    private const val BASE_URL = "https://www.knorr.com/"

    private val httpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor(TimberLogger())
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(KnorrInterceptor())
            .build()
    }

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(MoshiUtils.moshiBuilder))
            .build()
    }

    val apiService: KnorrApiService by lazy {
        retrofit.create(KnorrApiService::class.java)
    }

    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Knorr API - retrofit: $message")
        }
    }

    // Adds the brand and app-language locale headers the search endpoint expects
    private class KnorrInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()
            requestBuilder.addHeader("brand", "knorrv2")
            // The language is checked on every request, so a language switch applies to the next
            // call without rebuilding the client; French gives fr-CA and anything else gives
            // en-CA.
            requestBuilder.addHeader("locale", if (LanguageUtils.isAppFrench()) "fr-CA" else "en-CA")
            return chain.proceed(requestBuilder.build())
        }
    }
}
