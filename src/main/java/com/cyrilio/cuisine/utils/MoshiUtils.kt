/*
 * Each access of moshiBuilder builds a new Moshi. The custom adapters are added before
 * KotlinJsonAdapterFactory, so Moshi consults them first for the types they handle.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.services.epicure.EpicureSearchAfterDataCustomAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiUtils {
    val moshiBuilder: Moshi get() {
        return Moshi.Builder()
            .add(SkipBadElementsListAdapter.Factory)
            .add(NullToEmptyStringAdapter)
            .add(NullToEmptyDoubleAdapter)
            .add(EpicureSearchAfterDataCustomAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
    }
}
