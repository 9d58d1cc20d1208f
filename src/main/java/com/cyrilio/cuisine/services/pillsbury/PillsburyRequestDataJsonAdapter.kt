/*
 * Converts PillsburyRequestData to and from a JSON object with five fields, using Moshi's adapters
 * for the int and String values. fromJson reads the fields into locals and marks each one it sees
 * in a bit mask. If all five arrived, it calls the primary constructor. If not, it calls a
 * reflective defaults constructor, cached in constructorRef, that fills in the missing ones.
 * toJson always writes all five fields, in order.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PillsburyRequestDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PillsburyRequestData>() {
    /**
     * The position of each name is the index selectName returns, so it must match the when
     * branches 0 to 4. The JSON key "DataSource" is capitalised even though the property is
     * dataSource.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "pageIndex",
        "searchTerm",
        "pageSize",
        "sortKey",
        "DataSource"
    )

    /**
     * One int adapter serves both pageIndex and pageSize, and the string adapter below serves all
     * three String fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "pageIndex")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "searchTerm")

    /**
     * Concurrent first calls may each look up the constructor; they store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<PillsburyRequestData>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("PillsburyRequestData").append(')')
    }

    override fun fromJson(reader: JsonReader): PillsburyRequestData {
        // The 0 for the two ints is only a placeholder: when a field is absent, its mask bit stays
        // set and the defaults constructor ignores the value passed.
        var pageIndex: Int? = 0
        var searchTerm: String? = null
        var pageSize: Int? = 0
        var sortKey: String? = null
        var dataSource: String? = null

        // Each property read clears its bit; a fully cleared mask means no defaults are needed.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    pageIndex = intAdapter.fromJson(reader)
                    // An explicit JSON null for a present field throws JsonDataException, naming
                    // both the property and its JSON key; only an absent key falls back to a
                    // default.
                    if (pageIndex == null) {
                        throw Util.unexpectedNull("pageIndex", "pageIndex", reader)
                    }
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    searchTerm = stringAdapter.fromJson(reader)
                    if (searchTerm == null) {
                        throw Util.unexpectedNull("searchTerm", "searchTerm", reader)
                    }
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    pageSize = intAdapter.fromJson(reader)
                    if (pageSize == null) {
                        throw Util.unexpectedNull("pageSize", "pageSize", reader)
                    }
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    sortKey = stringAdapter.fromJson(reader)
                    if (sortKey == null) {
                        throw Util.unexpectedNull("sortKey", "sortKey", reader)
                    }
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    dataSource = stringAdapter.fromJson(reader)
                    if (dataSource == null) {
                        throw Util.unexpectedNull("dataSource", "DataSource", reader)
                    }
                    mask0 = mask0 and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared, meaning every field was read. If
        // pageSize was missing, for example, the mask is 0xfffffff4, and the code takes the
        // defaults path.
        if (mask0 == 0xffffffe0.toInt()) {
            return PillsburyRequestData(
                pageIndex!!,
                searchTerm!!,
                pageSize!!,
                sortKey!!,
                dataSource!!
            )
        }
        // This constructor takes the five values plus the int mask and a marker; it applies the
        // class's defaults for each parameter whose bit is still set.
        val localConstructor = this.constructorRef
            ?: PillsburyRequestData::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            pageIndex,
            searchTerm,
            pageSize,
            sortKey,
            dataSource,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PillsburyRequestData?) {
        // A null value is rejected rather than written as JSON null; wrapping with nullSafe
        // handles nulls before they reach here.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written with the same spellings that fromJson reads, so output parses back into
        // an equal value.
        writer.beginObject()
        writer.name("pageIndex")
        intAdapter.toJson(writer, value_.pageIndex)
        writer.name("searchTerm")
        stringAdapter.toJson(writer, value_.searchTerm)
        writer.name("pageSize")
        intAdapter.toJson(writer, value_.pageSize)
        writer.name("sortKey")
        stringAdapter.toJson(writer, value_.sortKey)
        writer.name("DataSource")
        stringAdapter.toJson(writer, value_.dataSource)
        writer.endObject()
    }
}
