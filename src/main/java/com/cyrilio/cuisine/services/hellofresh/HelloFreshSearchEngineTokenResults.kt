/*
 * Holds the token response's access_token, which is null when the key is absent.
 */
package com.cyrilio.cuisine.services.hellofresh

import com.squareup.moshi.Json

data class HelloFreshSearchEngineTokenResults (
    @Json(name = "access_token") var access_token: String? = null
)
