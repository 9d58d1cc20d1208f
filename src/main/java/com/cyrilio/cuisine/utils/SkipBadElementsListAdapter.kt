package com.cyrilio.cuisine.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Use with moshi like this:
 * Moshi.Builder().
 *      add(SkipBadElementsListAdapter.Factory)
 *      .build()
 *
 * Allow to skip invalidated json during deserialization
 */
internal class SkipBadElementsListAdapter(
        private val elementAdapter: JsonAdapter<Any>
) : JsonAdapter<List<Any?>>() {
    /**
     * Elements that throw JsonDataException are dropped, and the rest keep their order.
     */
    override fun fromJson(reader: JsonReader): List<Any?> {
        val list = ArrayList<Any?>()
        reader.beginArray()

        while (reader.hasNext()) {
            try {
                // peekJson parses a copy, so skipValue below always moves past exactly one
                // element, whether it parsed or not.
                list.add(elementAdapter.fromJson(reader.peekJson()))
            } catch (exception: JsonDataException) {}
            reader.skipValue()
        }

        reader.endArray()
        return list
    }

    /**
     * Every element is written; nothing is skipped on output.
     */
    override fun toJson(writer: JsonWriter, value: List<Any?>?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginArray()
        for (i in value.indices) {
            elementAdapter.toJson(writer, value[i])
        }
        writer.endArray()
    }

    object Factory : JsonAdapter.Factory {
        // returns a JsonAdapter if applicable:
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            // Only unannotated List types with an element type are handled; returning null lets
            // Moshi try other factories (a raw List, read for an Any field, has no element type).
            return if (annotations.isNotEmpty() || Types.getRawType(type) != List::class.java || type !is ParameterizedType) null
            else
                SkipBadElementsListAdapter(moshi.adapter<Any>(
                        Types.collectionElementType(type, List::class.java))
                )
        }
    }
}
