/*
 * Declares one Retrofit call, which POSTs a search request body to the food.com NLP search path
 * and returns the whole Response.
 */
package com.cyrilio.cuisine.services.fooddotcom

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface FoodDotComApiService {

    @POST("external/v1/nlp/search")
    suspend fun getSearchItems(@Body requestData: FoodDotComRequestData): Response<FoodDotComSearchEngineRecipes>
}
