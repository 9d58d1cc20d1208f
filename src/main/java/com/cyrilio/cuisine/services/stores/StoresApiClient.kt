package com.cyrilio.cuisine.services.stores

import com.cyrilio.cuisine.utils.MoshiUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

object StoresApiClient {
  // base api url: https://backflipp.wishabi.com/flipp
  private const val BASE_URL = "https://backflipp.wishabi.com/"

  // a simple logger to log to timber anything logged by the http logging interceptor
  private class TimberLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
      Timber.d("Cuisine Stores API - retrofit: $message")
    }
  }

  // http client
  internal val httpClient by lazy {
    // BODY level writes full requests and responses, postal code included, to Timber.
    val httpLoggingInterceptor =
      HttpLoggingInterceptor(StoresApiClient.TimberLogger()).apply { level = HttpLoggingInterceptor.Level.BODY }
    // Each 30-second limit applies separately to connecting, reading and writing.
    OkHttpClient.Builder()
      .connectTimeout(30, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .writeTimeout(30, TimeUnit.SECONDS)
      .addInterceptor(httpLoggingInterceptor)
      .build()
  }

  // retrofit initialization
  internal val retrofit by lazy {
    // Retrofit requires the base URL to end in a slash.
    Retrofit.Builder()
      .baseUrl(BASE_URL)
      .client(httpClient)
      .addConverterFactory(MoshiConverterFactory.create(MoshiUtils.moshiBuilder))
      .build()
  }

  // a lazy instance of the StoresApiService
  val apiService: StoresApiService by lazy {
    // Built on first use, which in turn builds retrofit and httpClient.
    retrofit.create(StoresApiService::class.java)
  }
}
