package com.cyrilio.cuisine.services.telequebec

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object TeleQuebecApiClient {

    /* Base URL used for Retrofit API calls. */
    private const val BASE_URL: String = "https://romarinbasilic.api.telequebec.tv/"

    /* Logger so we can see the API calls. */
    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine TeleQuebec API - retrofit: $message")
        }
    }

    /* OkHttpClient used for Retrofit API calls. */
    private val httpClient: OkHttpClient by lazy {
        // Built once, on first use, and shared by all calls; connect, read and write each time out
        // after 30 seconds.
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HttpLoggingInterceptor(TimberLogger()).apply { level = HttpLoggingInterceptor.Level.BODY })
            .build()
    }

    /* Global retrofit object used for API calls. */
    private val retrofit: Retrofit by lazy {
        val moshiBuilder = MoshiUtils.moshiBuilder
        // Retrofit resolves the relative paths in TeleQuebecApiService against BASE_URL, which
        // must end in a slash.
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshiBuilder))
            .build()
    }

    /* Retrofit service used to access the API calls. */
    val apiService: TeleQuebecApiService by lazy {
        // First access also builds the lazy retrofit and httpClient.
        retrofit.create(TeleQuebecApiService::class.java)
    }
}
