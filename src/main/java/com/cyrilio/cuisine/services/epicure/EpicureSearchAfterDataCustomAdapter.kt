/*
 * Moshi adapter that reads one searchAfter element by peeking at its token: a JSON number becomes
 * NumberData, and every other token goes through nextString into StringData.
 */
package com.cyrilio.cuisine.services.epicure

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class EpicureSearchAfterDataCustomAdapter {
    @FromJson fun fromJson(jsonReader: JsonReader): EpicureSearchAfterData {
        return when (jsonReader.peek()) {
            // For tokens such as null, booleans or objects, nextString throws JsonDataException,
            // so only numbers and strings decode.
            JsonReader.Token.NUMBER -> EpicureSearchAfterData.NumberData(value = jsonReader.nextDouble())
            else -> EpicureSearchAfterData.StringData(value = jsonReader.nextString())
        }
    }

    // Serialization is not used; nothing is written.
    @ToJson
    fun toJson(jsonWriter: JsonWriter, data: EpicureSearchAfterData) {

    }
}
