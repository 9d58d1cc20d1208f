/*
 * Reads and writes FoodDotComRequestData as JSON with the keys searchTerm, pn and pageSize, and
 * both integer fields share one Int adapter. fromJson records in a bit mask which keys it has
 * read. If all three were read, it calls the constructor directly. Otherwise it calls the
 * default-argument constructor through reflection, so absent fields take their declared defaults
 * of page 1 and 30 per page. That constructor is looked up once and cached in a volatile field.
 */
package com.cyrilio.cuisine.services.fooddotcom

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class FoodDotComRequestDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FoodDotComRequestData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("searchTerm", "pn", "pageSize")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "searchTerm")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "pn")

    @Volatile
    private var constructorRef: Constructor<FoodDotComRequestData>? = null

    override fun fromJson(reader: JsonReader): FoodDotComRequestData {
        var searchTerm: String? = null
        // The placeholder 0 never reaches the object as a value. When pn or pageSize is absent,
        // its mask bit stays set and the constructor substitutes the default instead.
        var pn: Int? = 0
        var pageSize: Int? = 0
        // Bits 0, 1 and 2 stand for searchTerm, pn and pageSize. Reading all three gives -1 and ~1
        // and ~2 and ~4, which is -8.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    searchTerm = stringAdapter.fromJson(reader)
                    // The bit is cleared before the null check, so an explicit JSON null throws
                    // instead of taking the default.
                    mask0 = mask0 and 1.inv()
                    if (searchTerm == null) {
                        throw Util.unexpectedNull("searchTerm", "searchTerm", reader)
                    }
                }
                1 -> {
                    pn = intAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                    if (pn == null) {
                        throw Util.unexpectedNull("pn", "pn", reader)
                    }
                }
                2 -> {
                    pageSize = intAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                    if (pageSize == null) {
                        throw Util.unexpectedNull("pageSize", "pageSize", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: input with only searchTerm leaves the mask at -7, with bits 1 and 2 still set.
        // The reflective path then gives pn the value 1 and pageSize the value 30.
        return if (mask0 == -8) {
            FoodDotComRequestData(searchTerm!!, pn!!, pageSize!!)
        } else {
            var localConstructor: Constructor<FoodDotComRequestData>? = constructorRef
            if (localConstructor == null) {
                // The parameters are the three property types, then the int mask, then the marker
                // type, in the same order as the newInstance call below.
                localConstructor = FoodDotComRequestData::class.java.getDeclaredConstructor(
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            localConstructor!!.newInstance(searchTerm, pn, pageSize, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: FoodDotComRequestData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are always written, defaults included, so every serialized request
        // carries pn and pageSize.
        writer.beginObject()
        writer.name("searchTerm")
        stringAdapter.toJson(writer, value_.searchTerm)
        writer.name("pn")
        intAdapter.toJson(writer, value_.pn)
        writer.name("pageSize")
        intAdapter.toJson(writer, value_.pageSize)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FoodDotComRequestData)"
    }
}
