/*
 * Converts BettyCrockerQueryData to and from a JSON object whose one key, searchQuery, holds a
 * BettyCrockerRequestData. In both directions the nested object goes to the adapter that Moshi
 * supplies for BettyCrockerRequestData. This class therefore handles only the outer braces and the
 * key. Reading fails if the key is absent or its value is JSON null, and any other key is skipped.
 */
package com.cyrilio.cuisine.services.bettycrocker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class BettyCrockerQueryDataJsonAdapter(moshi: Moshi) : JsonAdapter<BettyCrockerQueryData>() {
    public override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(")
        append("BettyCrockerQueryData")
        append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of("searchQuery")

    private val bettyCrockerRequestDataAdapter: JsonAdapter<BettyCrockerRequestData> =
            moshi.adapter<BettyCrockerRequestData>(BettyCrockerRequestData::class.java, emptySet(),
            "searchQuery")

    public override fun fromJson(reader: JsonReader): BettyCrockerQueryData {
        var searchQuery: BettyCrockerRequestData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for searchQuery and -1 for any other key; if searchQuery repeats,
            // the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> searchQuery = bettyCrockerRequestDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("searchQuery", "searchQuery", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BettyCrockerQueryData(
            searchQuery = searchQuery ?: throw Util.missingProperty("searchQuery", "searchQuery", reader)
        )
    }

    /**
     * A null value is rejected rather than written as JSON null, so nullable fields must use the
     * nullSafe() wrapper.
     */
    public override fun toJson(writer: JsonWriter, value_: BettyCrockerQueryData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("searchQuery")
        // The nested object is written by the same adapter used for reading, so its key names and
        // order come from there.
        bettyCrockerRequestDataAdapter.toJson(writer, value_.searchQuery)
        writer.endObject()
    }
}
