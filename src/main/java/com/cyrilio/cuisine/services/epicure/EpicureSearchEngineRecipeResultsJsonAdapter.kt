/*
 * Converts JSON objects with the keys "recipes" and "searchAfter" into
 * EpicureSearchEngineRecipeResults and back, handing each list to a Moshi adapter built for its
 * element type. fromJson accepts the keys in any order and records which ones it has read in a bit
 * mask. If both keys were read, it calls the two-argument constructor directly. Otherwise it calls
 * Kotlin's default-argument constructor through reflection, so absent properties take their
 * declared defaults. That constructor is looked up once and cached in a volatile field shared by
 * all calls.
 */
package com.cyrilio.cuisine.services.epicure

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class EpicureSearchEngineRecipeResultsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EpicureSearchEngineRecipeResults>() {

    /**
     * selectName returns the index of a key in this list: 0 for recipes and 1 for searchAfter. It
     * returns -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("recipes", "searchAfter")

    private val listOfEpicureRecipeAdapter: JsonAdapter<List<EpicureRecipe>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                EpicureRecipe::class.java
            ),
            emptySet(), "recipes"
        )

    private val listOfEpicureSearchAfterDataAdapter: JsonAdapter<List<EpicureSearchAfterData>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                EpicureSearchAfterData::class.java
            ),
            emptySet(), "searchAfter"
        )

    @Volatile
    private var constructorRef: Constructor<EpicureSearchEngineRecipeResults>? = null

    override fun fromJson(reader: JsonReader): EpicureSearchEngineRecipeResults {
        var recipes: List<EpicureRecipe>? = null
        var searchAfter: List<EpicureSearchAfterData>? = null
        // Each key that is read clears one bit: bit 0 for recipes and bit 1 for searchAfter.
        // Starting from -1 (all bits set), reading both gives -1 and ~1 and ~2, which is -4.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    recipes = listOfEpicureRecipeAdapter.fromJson(reader)
                    // The bit is cleared before the null check, so an explicit JSON null throws
                    // instead of falling back to the default.
                    mask0 = mask0 and 1.inv()
                    if (recipes == null) {
                        throw Util.unexpectedNull("recipes", "recipes", reader)
                    }
                }
                1 -> {
                    searchAfter = listOfEpicureSearchAfterDataAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                    if (searchAfter == null) {
                        throw Util.unexpectedNull("searchAfter", "searchAfter", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: input with only recipes leaves the mask at -2, with bit 1 still set. The
        // reflective path then tells the constructor to use the default for searchAfter.
        return if (mask0 == -4) {
            EpicureSearchEngineRecipeResults(recipes!!, searchAfter!!)
        } else {
            var localConstructor: Constructor<EpicureSearchEngineRecipeResults>? = constructorRef
            if (localConstructor == null) {
                // The parameter types are the two lists, an int mask and the marker type, which is
                // the signature of Kotlin's default-argument constructor for this class.
                localConstructor = EpicureSearchEngineRecipeResults::class.java.getDeclaredConstructor(
                    List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // Set bits in mask0 tell the constructor which parameters to replace with defaults.
            // Those parameters are passed as null here, and the trailing null fills the marker
            // slot.
            localConstructor!!.newInstance(recipes, searchAfter, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: EpicureSearchEngineRecipeResults?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, in the fixed order recipes then searchAfter, whatever
        // order they were read in.
        writer.beginObject()
        writer.name("recipes")
        listOfEpicureRecipeAdapter.toJson(writer, value_.recipes)
        writer.name("searchAfter")
        listOfEpicureSearchAfterDataAdapter.toJson(writer, value_.searchAfter)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EpicureSearchEngineRecipeResults)"
    }
}
