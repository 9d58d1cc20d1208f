package com.cyrilio.cuisine.services.butterballusa

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * A non-2xx reply comes back in Response rather than throwing, so callers check isSuccessful. The
 * offset is sent as "skip": the third page of 20 uses offset 40.
 */
interface ButterballUSAApiService {
    /**
     * Gets the search query data.
     * @param format the response format.
     * @param noSteps the _NOSTEPS query flag.
     * @param limit pagination. number of results to return.
     * @param sort the field to sort by.
     * @param sortDirection the sort direction.
     * @param offset pagination. number of records to skip in the results.
     * @param keyword the search query text
     */
    @GET("recipes_proxy")
    suspend fun getSearchItems(
        @Query("_format") format: String,
        @Query("_NOSTEPS") noSteps: Boolean,
        @Query("limit") limit: Int,
        @Query("sort") sort: String,
        @Query("sortDirection") sortDirection: String,
        @Query("skip") offset: Int,
        @Query("name") keyword: String,
    ): Response<ButterballUSASearchEngineRecipeResults>
}
