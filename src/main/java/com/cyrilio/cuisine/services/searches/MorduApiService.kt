/*
 * Declares the one search call: the keywords and page number become query parameters, and the raw
 * Response leaves status checks to callers.
 */
package com.cyrilio.cuisine.services.searches

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface MorduApiService {
    @GET("neuro/sphere/v1/alimentation/mordu/pages/search")
    suspend fun getRecipes(
        @Query("q") keywords: String,
        @Query("pageNumber") pageNumber: Int
    ): Response<MorduSearchEngineRecipes>
}
