package com.cyrilio.cuisine.utils

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * isTomorrow is true only when date is exactly one calendar day after currentDate. The same day
 * (0) or the past (negative) gives false.
 */
object DateUtilities {

    /**
     * Is the passed in date the next day in respect to the current date?
     */
    fun isTomorrow(date: LocalDate, currentDate: LocalDate = LocalDate.now()): Boolean =
            ChronoUnit.DAYS.between(currentDate, date) == 1L
}
