/*
 * Models one element of a search response's searchAfter list, which is either a number or a
 * string.
 */
package com.cyrilio.cuisine.services.epicure

sealed class EpicureSearchAfterData {
    data class NumberData(val value: Double): EpicureSearchAfterData()
    data class StringData(val value: String): EpicureSearchAfterData()
    object NotSupported: EpicureSearchAfterData()
}
