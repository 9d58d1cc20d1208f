package com.cyrilio.cuisine.services.telequebec

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 *  Retrofit service interface used to query the content on the TeleQuebec API.
 */
interface TeleQuebecApiService {

    /**
     *  Get a list of search results.
     */
    @GET("v1/Recherche")
    suspend fun getSearchResults(
        @Query("categoryId") categoryId : String,
        @Query("count") count : Int,
        @Query("offset") offset : Int,
        @Query("page") page : Int,
        @Query("term") searchTerms : String) : Response<TeleQuebecSearchEngineRecipeResults>

    /**
     *  Get a recipe.
     */
    @GET("v1/recettes/{recipeId}")
    suspend fun getRecipe(@Path("recipeId") recipeId: String): Response<TeleQuebecParserRecipe>
}
