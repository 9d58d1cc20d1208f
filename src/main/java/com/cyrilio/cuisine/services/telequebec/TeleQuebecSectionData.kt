/*
 * A section with a type and a titre, whose listeItems hold TeleQuebecData entries and are empty
 * when the key is missing.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

data class TeleQuebecSectionData(
    @Json(name = "type") val type: String? = null,
    @Json(name = "titre") val titre: String? = null,
    @Json(name = "listeItems") val listeItems: List<TeleQuebecData> = emptyList(),
)
