package com.cyrilio.cuisine.services.noovo

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import timber.log.Timber

object CrockPotApiClient {
    /**
     * The same host the search engine prefixes to the result links. Relative service paths
     * resolve beneath it, so it keeps its trailing slash.
     */
    private const val BASE_URL = "https://www.crock-pot.ca/"

    private val httpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor(TimberLogger())
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    /**
     * The search answers with an HTML page, which the engine parses itself, so the body is handed
     * over as a String.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(StringConverterFactory())
            .build()
    }

    val apiService: CrockPotApiService by lazy {
        retrofit.create(CrockPotApiService::class.java)
    }

    private class StringConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? {
            return if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
        }
    }

    private class TimberLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d("Cuisine Crock Pot API - retrofit: $message")
        }
    }
}
