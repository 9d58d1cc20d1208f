package com.cyrilio.cuisine.services.noovo

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface CrockPotApiService {
    /**
     * Returns the search results page as HTML. lang is "fr_CA" or "en_CA". A non-2xx status comes
     * back inside Response rather than being thrown.
     */
    @GET("search")
    suspend fun getSearchResults(
        @Query("lang") lang: String,
        @Query("search") search: String,
        @Query("page") page: String
    ): Response<String>
}
