/*
 * Declares two suspend calls to the same search endpoint: one sends only language and query, and
 * the other also sends a two-part search_after cursor.
 */
package com.cyrilio.cuisine.services.epicure

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface EpicureApiService {

    /**
     * Both cursor parameters share the name search_after, so Retrofit appends it twice in
     * declaration order, for example search_after=12.5&search_after=pasta-bake.
     */
    @GET("api-us/recipe/search")
    suspend fun getSearchResults(@Query("language") language: String,
                                 @Query("query") keyword: String,
                                 @Query("search_after") searchAfterNumber: Double,
                                 @Query("search_after") searchAfterSlug: String
    ): Response<EpicureSearchEngineRecipeResults>

    @GET("api-us/recipe/search")
    suspend fun getSearchResults(@Query("language") language: String,
                                 @Query("query") keyword: String,
    ): Response<EpicureSearchEngineRecipeResults>

}
