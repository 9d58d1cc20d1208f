package com.cyrilio.cuisine.services.stores

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * "flipp/flyers" resolves against BASE_URL while "/flipp/..." resolves from the host root; both
 * reach /flipp because BASE_URL has no path. Returning Response means HTTP error statuses come
 * back to the caller instead of throwing.
 */
interface StoresApiService {
  /**
   * Get the flyers of the merchants in an area
   * @param postalCode the postal code of the area to get the stores for
   * @param locale the locale of the area
   * @return the flyers of the area
   */
  @GET("flipp/flyers")
  suspend fun getMerchants(
    @Query("postal_code") postalCode: String,
    @Query("locale") locale: String
  ): Response<Flyers>

  /**
   * Get all rebates that match the search string
   * @param postalCode the postal code of the area to get the rebate for
   * @param locale the locale of the area
   * @param searchString the rebate to search for
   * @return the matching rebates
   */
  @GET("/flipp/items/search")
  suspend fun getRebates(
    @Query("postal_code") postalCode: String,
    @Query("locale") locale: String,
    @Query("q") searchString: String,
  ): Response<Rebates>

  /**
   * Get details for a rebate
   * @param rebateItemId the id of the rebate to get the details for
   * @return rebate details
   */
  @GET("/flipp/items/{rebateItemId}")
  suspend fun getRebateDetails(
    @Path("rebateItemId") rebateItemId: Int
  ): Response<RebateDetails>
}
