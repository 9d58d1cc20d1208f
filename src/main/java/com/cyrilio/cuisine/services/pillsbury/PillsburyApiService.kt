/*
 * Declares the one search call, a suspending POST. The Moshi converter serializes the body, and
 * the raw Response is returned so callers check the HTTP status themselves.
 */
package com.cyrilio.cuisine.services.pillsbury

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface PillsburyApiService {

    @POST("Shared/SearchNx/Services/SearchServiceNx.asmx/GetSearchResults")
    suspend fun getSearchItems(
        @Body searchQuery: PillsburyQueryData
    ): Response<PillsburySearchEngineRecipes>


}
