package com.cyrilio.cuisine.services.noovo

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface NoovoApiService {
    /**
     * Searches the site's content of one template type ("recipe"), one page at a time. A non-2xx
     * status comes back inside Response rather than being thrown.
     */
    @GET("api/search")
    suspend fun getSearchItems(
        @Query("query") query: String,
        @Query("templateType") templateType: String,
        @Query("page") page: String
    ): Response<NoovoSearchResults>
}
