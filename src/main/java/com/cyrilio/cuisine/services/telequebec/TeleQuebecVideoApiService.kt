/*
 * Declares the one suspend GET call that fetches player data for a video id; the leading slash
 * resolves against the host root.
 */
package com.cyrilio.cuisine.services.telequebec

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface TeleQuebecVideoApiService {

    @GET("/api/v4/player/{videoId}")
    suspend fun getRecipeVideo(
        @Path("videoId") videoId: String,
    ): Response<TeleQuebecRecipeVideoInfo>

}
