/*
 * Display helpers: seconds as a localized duration, decimal rounding, and fractions.
 * convertToFraction finds a numerator and denominator by continued fractions and falls back to
 * createSuperOrSubscriptDigit when no single glyph fits.
 */
package com.cyrilio.cuisine.utils

import android.content.Context

import com.cyrilio.cuisine.R

import kotlin.math.floor
import kotlin.math.round

fun Int.convertToDuration(context: Context): String {
    // The receiver is seconds and leftover seconds are dropped: 5400 gives 1 hour and 30 minutes,
    // using durationHrMins.
    val hours = this / 3600
    val minutes = (this % 3600) / 60
    return when {
        hours == 0 -> context.getString(R.string.durationMins, minutes)
        hours == 1 -> if (minutes == 0) context.getString(R.string.durationHr, hours) else context.getString(R.string.durationHrMins, hours, minutes)
        else -> if (minutes == 0) context.getString(R.string.durationHrs, hours) else context.getString(R.string.durationHrsMins, hours, minutes)
    }
}

/**
 * Scales by 10^decimals, rounds, then scales back: round(0.666, 2) gives 66.6, then 67, then 0.67.
 * With decimals ≤ 0 the multiplier stays 1.
 */
fun round(value: Double, decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    // The one-argument round is kotlin.math.round, which rounds ties to even: round(0.125, 2)
    // gives 12.5, then 12, then 0.12.
    return round(value * multiplier) / multiplier
}

fun convertToFraction(value: Float): String {
    if (value % 1 == 0f) {
        return String.format("%.0f", value)
    } else if (value > 1) {
        // The whole part and the remainder are rendered separately: 2.5 gives "2 ½".
        return String.format("%.0f %s", floor(value), convertToFraction(value % floor(value)))
    }

    // Tracing 0.5: h1/k1 starts at 0/1, one step sets b and a to 2 and h1/k1 to 1/2, then b - a is
    // 0 and the loop stops.
    val tolerance = 1.0E-6f
    var a = floor(value)
    var h1 = a.toInt(); var h2 = 1; var k1 = 1; var k2 = 0
    var b = value

    // Continued fraction expansion until the remainder is small enough for the current denominator
    while (b - a > tolerance * k1 * k1) {
        b = 1 / (b - a)
        a = floor(b)
        val aux = h1; h1 = a.toInt() * h1 + h2; h2 = aux
        val aux1 = k1; k1 = a.toInt() * k1 + k2; k2 = aux1
    }

    // Any pair without a glyph, such as 2/5 for 0.4, becomes superscript digits, a fraction slash
    // and subscript digits.
    return when (Pair(h1,k1)) {
        Pair(1,2) -> "½"
        Pair(1,3) -> "⅓"
        Pair(1,4) -> "¼"
        Pair(1,8) -> "⅛"
        Pair(2,3) -> "⅔"
        Pair(3,4) -> "¾"
        Pair(3,8) -> "⅜"
        Pair(5,8) -> "⅝"
        Pair(7,8) -> "⅞"
        else -> value.createSuperOrSubscriptDigit(h1.toLong(), true) + "⁄" + value.createSuperOrSubscriptDigit(k1.toLong(), false)
    }
}

fun Float.createSuperOrSubscriptDigit(number: Long, isSuperscript: Boolean): String {
    var text = ""
    // Numbers above 9 recurse digit by digit, so 12 gives the glyph for 1 and then for 2; negative
    // numbers give an empty string.
    if (number > 9) {
        text += createSuperOrSubscriptDigit(number / 10, isSuperscript)
        text += createSuperOrSubscriptDigit(number % 10, isSuperscript)
    } else {
        text += when (number) {
            0L -> if (isSuperscript) "⁰" else "₀"
            1L -> if (isSuperscript) "¹" else "₁"
            2L -> if (isSuperscript) "²" else "₂"
            3L -> if (isSuperscript) "³" else "₃"
            4L -> if (isSuperscript) "⁴" else "₄"
            5L -> if (isSuperscript) "⁵" else "₅"
            6L -> if (isSuperscript) "⁶" else "₆"
            7L -> if (isSuperscript) "⁷" else "₇"
            8L -> if (isSuperscript) "⁸" else "₈"
            9L -> if (isSuperscript) "⁹" else "₉"
            else -> ""
        }
    }
    return text
}
