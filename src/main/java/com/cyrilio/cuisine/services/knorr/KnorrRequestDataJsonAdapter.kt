/*
 * Converts KnorrRequestData to and from a JSON object with the keys PageIndex, SearchKeyword, SU,
 * PageSize and EnableDidYouMean, using Moshi adapters for each value type. fromJson matches keys
 * through the options table and records which fields arrived in a bit mask. It then calls either
 * the primary constructor or a reflected constructor that fills in defaults. toJson writes the
 * keys back in a fixed order. The cached constructor is the only state kept between calls.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class KnorrRequestDataJsonAdapter(moshi: Moshi) : JsonAdapter<KnorrRequestData>() {
    /**
     * Key order here sets the indices selectName returns, from PageIndex as 0 to EnableDidYouMean
     * as 4, so any reordering must be matched in the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("PageIndex", "SearchKeyword",
            "SU", "PageSize", "EnableDidYouMean")

    /**
     * Shared by PageIndex and PageSize, as the string adapter below is shared by SearchKeyword and
     * SU; the last argument only names the property in error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet<Annotation>(), "pageIndex")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet<Annotation>(), "searchKeyword")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet<Annotation>(),
            "enableDidYouMean")

    /**
     * Holds the reflected defaults constructor after the first read with a missing key, and
     * volatile makes the stored reference visible across threads; two threads racing on first use
     * may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<KnorrRequestData>? = null

    public override fun toString(): String = "GeneratedJsonAdapter(KnorrRequestData)"

    public override fun fromJson(reader: JsonReader): KnorrRequestData {
        // Non-null placeholders, since reflection cannot pass null to an int or boolean parameter;
        // the constructor replaces them when their mask bit stays set.
        var pageIndex: Int? = 0
        var pageSize: Int? = 0
        var enableDidYouMean: Boolean? = false
        var searchKeyword: String? = null
        var su: String? = null
        // Starts with every bit set, and each field read clears its own bit (1, 2, 4, 8, 16), so
        // bits still set mark parameters that should take defaults.
        var `mask$0` = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here rather than falling back to a default.
                    pageIndex = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageIndex",
                        "PageIndex", reader)
                    `mask$0` = `mask$0` and (1).inv()
                }
                1 -> {
                    searchKeyword = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("searchKeyword",
                            "SearchKeyword", reader)
                    `mask$0` = `mask$0` and (2).inv()
                }
                2 -> {
                    su = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("su",
                        "SU", reader)
                    `mask$0` = `mask$0` and (4).inv()
                }
                3 -> {
                    pageSize = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize",
                        "PageSize", reader)
                    `mask$0` = `mask$0` and (8).inv()
                }
                4 -> {
                    enableDidYouMean = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enableDidYouMean",
                        "EnableDidYouMean", reader)
                    `mask$0` = `mask$0` and (16).inv()
                }
            }
        }
        reader.endObject()
        // With all five keys present, -1 with its low five bits cleared is -32; with only
        // PageIndex and SU present, the mask is -6 and the reflected path runs.
        if (`mask$0` == -32) {
            // Non-default constructor optimization
            return KnorrRequestData(pageIndex!!, searchKeyword!!, su!!, pageSize!!,
                    enableDidYouMean!!)
        }
        val localConstructor: Constructor<KnorrRequestData>? = this.constructorRef
        val resolvedConstructor: Constructor<KnorrRequestData> = if (localConstructor == null) {
            // Matches the synthetic constructor Kotlin emits for default parameters: the five
            // values, then an int mask and a marker parameter.
            val constructor: Constructor<KnorrRequestData> =
                    KnorrRequestData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
            constructor
        } else {
            localConstructor
        }
        // The trailing null fills the marker slot, while the mask tells the constructor which
        // arguments to swap for defaults.
        return resolvedConstructor.newInstance(pageIndex, searchKeyword, su, pageSize, enableDidYouMean,
                `mask$0`, null)
    }

    public override fun toJson(writer: JsonWriter, value_: KnorrRequestData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are always written in this order, whichever ones were present when the
        // value was read.
        writer.beginObject()
        writer.name("PageIndex")
        this.intAdapter.toJson(writer, value_.pageIndex)
        writer.name("SearchKeyword")
        this.stringAdapter.toJson(writer, value_.searchKeyword)
        writer.name("SU")
        this.stringAdapter.toJson(writer, value_.su)
        writer.name("PageSize")
        this.intAdapter.toJson(writer, value_.pageSize)
        writer.name("EnableDidYouMean")
        this.booleanAdapter.toJson(writer, value_.enableDidYouMean)
        writer.endObject()
    }
}
