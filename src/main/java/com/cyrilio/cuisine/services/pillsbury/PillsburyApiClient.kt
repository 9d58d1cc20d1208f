/*
 * Builds the HTTP stack for recipe search on first use. Reading apiService creates the Retrofit
 * instance, which in turn creates the OkHttp client, so nothing is built until the service is
 * first needed. Kotlin's default synchronized lazy builds each of the three only once, even if
 * several threads read it first. All traffic is logged in full through Timber.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.cyrilio.cuisine.utils.MoshiUtils
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber
import java.util.concurrent.TimeUnit

object PillsburyApiClient {

    private const val BASE_URL = "https://www.pillsbury.com/"

    /**
     * Sends each line the interceptor produces to Timber at debug level, behind a fixed prefix.
     */
    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Pillsbury API - retrofit: $message")
        }
    }

    private val httpClientDelegate = lazy {
            val logger =
                HttpLoggingInterceptor(TimberLogger())
                    .apply { level = HttpLoggingInterceptor.Level.BODY }

            // Connect, read and write timeouts are each 30 seconds. BODY level makes the
            // interceptor log complete request and response bodies, not just headers.
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logger)
                .build()
        }

    private val httpClient: OkHttpClient by httpClientDelegate


    private val retrofitDelegate = lazy {
        val moshiBuilder = MoshiUtils.moshiBuilder
        // The relative paths in PillsburyApiService resolve against BASE_URL, which ends in a
        // slash as Retrofit requires.
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshiBuilder))
            .build()
    }

    private val retrofit: Retrofit by retrofitDelegate

    private val apiServiceDelegate = lazy {
        retrofit.create(PillsburyApiService::class.java)
    }

    internal val apiService: PillsburyApiService by apiServiceDelegate
}
