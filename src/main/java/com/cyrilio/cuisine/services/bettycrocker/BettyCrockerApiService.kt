/*
 * Declares one suspending POST search call that sends the query as the request body and returns
 * the whole Retrofit response.
 */
package com.cyrilio.cuisine.services.bettycrocker

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface BettyCrockerApiService {

    @POST("Shared/SearchNx/Services/SearchServiceNx.asmx/GetSearchResults")
    suspend fun getSearchItems(@Body searchQuery: BettyCrockerQueryData): Response<BettyCrockerSearchEngineRecipes>

}
