/*
 * Converts PillsburyQueryData to and from JSON without reflection, handing the nested object to
 * the adapter Moshi supplies for PillsburyRequestData. Reading walks the keys, skips unknown ones,
 * and throws if searchQuery is absent or null. Writing always emits exactly that one key.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PillsburyQueryDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PillsburyQueryData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("searchQuery")

  private val pillsburyRequestDataAdapter: JsonAdapter<PillsburyRequestData> =
      moshi.adapter(PillsburyRequestData::class.java, emptySet(), "searchQuery")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PillsburyQueryData").append(')')
    }

  public override fun fromJson(reader: JsonReader): PillsburyQueryData {
    var searchQuery: PillsburyRequestData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 when the key matches searchQuery and -1 when it matches nothing.
      when (reader.selectName(options)) {
        0 -> {
          // searchQuery
          searchQuery = pillsburyRequestDataAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("searchQuery", "searchQuery", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If searchQuery appears twice, the last value wins. If it never appears, missingProperty
    // reports the reader's current path.
    return PillsburyQueryData(
        searchQuery = searchQuery ?: throw Util.missingProperty("searchQuery", "searchQuery",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PillsburyQueryData?) {
    // A null top-level value is rejected here, and calling nullSafe() on this adapter lets it
    // write null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("searchQuery")
    pillsburyRequestDataAdapter.toJson(writer, value_.searchQuery)
    writer.endObject()
  }
}
