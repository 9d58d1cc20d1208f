/*
 * Answers layout questions from the current resources: whether the configuration is landscape and
 * whether the device counts as a tablet.
 */
package com.cyrilio.cuisine.utils

import android.content.Context
import android.content.res.Configuration
import com.cyrilio.cuisine.R

object ViewUtils {
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun isTablet(context: Context) : Boolean {
        return !context.resources.getBoolean(R.bool.portrait_only)
    }
}
