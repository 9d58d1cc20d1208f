package com.cyrilio.cuisine.services.noovo

import com.squareup.moshi.Json

/**
 * A response without a values key leaves it null.
 */
data class NoovoSearchResults(
    @Json(name = "values") var values: NoovoSearchValues? = null
)
