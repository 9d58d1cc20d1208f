/*
 * Groups a day's menu entries under an optional calendar date.
 */
package com.cyrilio.cuisine.ui.menu

import java.util.ArrayList
import java.util.Calendar

data class DailyMenu(
    var date: Calendar? = null,
    var entries: ArrayList<DailyMenuEntry> = arrayListOf()
)
