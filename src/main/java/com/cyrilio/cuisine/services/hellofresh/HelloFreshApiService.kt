/*
 * Declares two suspend calls: a client-credentials token request and a paged recipe search, whose
 * Authorization header can take the token's access_token. Both return the raw Response, so callers
 * must check success and body themselves.
 */
package com.cyrilio.cuisine.services.hellofresh

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface HelloFreshApiService {
    @POST("gw/auth/token?client_id=CLIENT_ID_PLACEHOLDER&grant_type=client_credentials")
    suspend fun getAccessToken()
            : Response<HelloFreshSearchEngineTokenResults>

    @GET("/gw/recipes/recipes/search")
    suspend fun getSearchItems (
        @Header("Authorization") token: String,
        @Query("country") country: String,
        @Query("locale") locale: String,
        @Query("q") searchTerms: String,
        @Query("skip") skip: Int,
        @Query("take") take: Int,
    ): Response<HelloFreshSearchEngineRecipeResults>
}
