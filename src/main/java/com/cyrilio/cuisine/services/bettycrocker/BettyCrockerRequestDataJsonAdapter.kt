/*
 * Reads and writes BettyCrockerRequestData as a flat JSON object with five keys, using Moshi's Int
 * and String adapters for the values. While reading, a bit mask records which keys appeared. If
 * all five did, the primary constructor is called directly; otherwise the Kotlin default-arguments
 * constructor runs, so absent keys take the data class defaults. That constructor is looked up by
 * reflection on first need and cached for later calls. Writing always emits all five keys in one
 * fixed order.
 */
package com.cyrilio.cuisine.services.bettycrocker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class BettyCrockerRequestDataJsonAdapter(moshi: Moshi) : JsonAdapter<BettyCrockerRequestData>() {
    public override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(")
        append("BettyCrockerRequestData")
        append(')')
    }

    /**
     * The position in this list is both the case number in fromJson and the mask bit cleared:
     * index 0 clears bit 0 and index 4 clears bit 4. DataSource keeps its capital D to match the
     * JSON key.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("pageIndex", "searchTerm", "pageSize", "sortKey",
            "DataSource")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "pageIndex")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "searchTerm")

    /**
     * Volatile so a constructor stored by one thread is seen by others; threads that race may each
     * look it up, and the last store wins.
     */
    @Volatile
    private var constructorRef: Constructor<BettyCrockerRequestData>? = null

    public override fun fromJson(reader: JsonReader): BettyCrockerRequestData {
        // The Int fields start at 0 instead of null because newInstance cannot pass null to a
        // primitive int parameter; the 0 is ignored when its mask bit asks for the default.
        var pageIndex: Int? = 0
        var searchTerm: String? = null
        var pageSize: Int? = 0
        var sortKey: String? = null
        var dataSource: String? = null
        // All bits set means every parameter still wants its default; each key read clears exactly
        // one bit.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pageIndex = intAdapter.fromJson(reader)
                    if (pageIndex == null) {
                        throw Util.unexpectedNull("pageIndex", "pageIndex", reader)
                    }
                    // A key given twice clears the same bit again and keeps the later value.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    searchTerm = stringAdapter.fromJson(reader)
                    if (searchTerm == null) {
                        throw Util.unexpectedNull("searchTerm", "searchTerm", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    pageSize = intAdapter.fromJson(reader)
                    if (pageSize == null) {
                        throw Util.unexpectedNull("pageSize", "pageSize", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    sortKey = stringAdapter.fromJson(reader)
                    if (sortKey == null) {
                        throw Util.unexpectedNull("sortKey", "sortKey", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    dataSource = stringAdapter.fromJson(reader)
                    if (dataSource == null) {
                        throw Util.unexpectedNull("dataSource", "DataSource", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared, meaning all five keys were read.
        // Example: {"searchTerm":"soup"} leaves the mask at 0xfffffffd, so the else branch runs
        // with pageIndex 1, pageSize 12, and the default sortKey and dataSource.
        if (mask == 0xffffffe0.toInt()) {
            // All parameters present, invoke the constructor.
            return BettyCrockerRequestData(
                pageIndex!!,
                searchTerm!!,
                pageSize!!,
                sortKey!!,
                dataSource!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            // These parameter types mirror the Kotlin default-arguments constructor: the five
            // fields, then the Int mask, then the marker type from Util.
            if (localConstructor == null) {
                localConstructor =
                        BettyCrockerRequestData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        String::class.java, Int::class.javaPrimitiveType, String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The mask picks which of the passed values are replaced by defaults; the trailing
            // null fills the marker parameter.
            return localConstructor.newInstance(
                pageIndex,
                searchTerm,
                pageSize,
                sortKey,
                dataSource,
                mask,
                null
            )
        }
    }

    /**
     * Defaults play no part when writing: every field is emitted, even one that still holds its
     * default value.
     */
    public override fun toJson(writer: JsonWriter, value_: BettyCrockerRequestData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
