/*
 * Retrofit declaration of the barcode product lookup, sent as a suspending POST.
 */
package com.cyrilio.cuisine.services.barcodes

import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path

interface FoodItemApiService {

    @POST("api/v0/product/{barcode}.json")
    suspend fun getProductForBarcode(@Path("barcode") barcode: String): Response<FoodItem>
}
