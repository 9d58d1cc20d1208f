/*
 * Declares a suspending GET search that sends the terms as sq and the page number as page.
 */
package com.cyrilio.cuisine.services.hungrygirl

import com.cyrilio.cuisine.services.barcodes.HungryGirlRecipes
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface HungryGirlApiService {
    @GET("recipes/search.json")
    suspend fun getSearchItems(@Query("sq") searchTerms: String, @Query("page") currentPage: Int): Response<HungryGirlRecipes>
}
