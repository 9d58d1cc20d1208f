/*
 * Declares a suspending POST search whose JSON body comes from KnorrRequestData.
 */
package com.cyrilio.cuisine.services.knorr

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface KnorrApiService {
    @POST("americas/bin/ts/public/search")
    suspend fun getSearchItems(@Body body: KnorrRequestData): Response<KnorrSearchEngineRecipeResults>
}
