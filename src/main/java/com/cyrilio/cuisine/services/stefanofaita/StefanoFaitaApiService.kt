/*
 * Declares one suspending GET to admin-ajax.php, with each argument sent as a query parameter; the
 * raw Response lets callers check the status first.
 */
package com.cyrilio.cuisine.services.stefanofaita

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface StefanoFaitaApiService {

    @GET("/wp-admin/admin-ajax.php")
    suspend fun getSearchItems(
        @Query("action") action: String,
        @Query("size") size: String,
        @Query("search") keyword: String,
        @Query("locale") language: String,
        @Query("page") currentPage: String
    ): Response<StefanoFaitaSearchEngineRecipeResults>

}
