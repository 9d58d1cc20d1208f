/*
 * Declares two suspend search calls that take identical query parameters and differ only by path:
 * one at the root and one under en/. Each returns the raw Retrofit Response, so callers must check
 * for success and handle a missing body themselves.
 */
package com.cyrilio.cuisine.services.searches

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Interface definition for a service to retrieve recipes
 * from the Cuisine Ricardo APIs.
 */
interface RicardoApiService {

    @GET("api/search/")
    suspend fun getFrenchRecipes(
        @Query("searchvalue") keywords: String,
        @Query("sort") sort: String,
        @Query("currentpage") pageNumber: Int,
        @Query("pagesize") pagesize: Int
    ): Response<RicardoRecipeData>

    @GET("en/api/search/")
    suspend fun getEnglishRecipes(
        @Query("searchvalue") keywords: String,
        @Query("sort") sort: String,
        @Query("currentpage") pageNumber: Int,
        @Query("pagesize") pagesize: Int
    ): Response<RicardoRecipeData>
}
