/*
 * Moshi adapter for Double: a JSON null is consumed with nextNull and becomes 0.0.
 */
package com.cyrilio.cuisine.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader

object NullToEmptyDoubleAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): Double {
        if (reader.peek() != JsonReader.Token.NULL) {
            return reader.nextDouble()
        }
        reader.nextNull<Unit>()
        return 0.0
    }
}
