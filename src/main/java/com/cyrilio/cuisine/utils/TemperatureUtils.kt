/*
 * Converts whole-degree temperatures between Celsius and Fahrenheit, and rewrites one temperature
 * found in free text for a target unit. convertTemperatureText splits the text on single-character
 * separators. It then tries a fixed sequence of patterns: separate number and unit tokens, a lone
 * degree sign, glued suffixes, and the words degrés and degrees. The first pattern that yields an
 * integer is converted through convertTemperature and spliced back in with replaceToken or
 * replaceFirst.
 */
package com.cyrilio.cuisine.utils

import kotlin.math.roundToInt

internal object TemperatureUtils {

    /** Replaces token i of the text, as split on one-character separators, where it stands. */
    private fun replaceToken(text: String, tokens: List<String>, i: Int, replacement: String): String {
        // Each earlier token is followed by exactly one separator, so the offset is their lengths
        // plus i. For example, "bake at 180 °C" split on spaces with i = 2 gives 4 + 2 + 2 = 8,
        // which is the start of "180".
        val start = tokens.take(i).sumOf { it.length } + i
        return text.replaceRange(start, start + tokens[i].length, replacement)
    }

    /**
     * Uses integer arithmetic that truncates toward zero, then rounds to the nearest multiple of
     * 5; when the units are equal, the input comes back unrounded.
     */
    fun convertTemperature(temp: Int, from: TemperatureUnit, to: TemperatureUnit): Int {
        var temperature = temp
        if (from != to) {
            if (from == TemperatureUnit.Celsius) {
                temperature = temp * 9 / 5 + 32
            } else if (from == TemperatureUnit.Fahrenheit) {
                temperature = (temp - 32) * 5 / 9
            }
            // For 180 °C, 180 * 9 / 5 + 32 = 356, and 356 / 5 = 71.2 rounds to 71, giving 355. For
            // 350 °F, 318 * 5 / 9 = 176, and 35.2 rounds to 35, giving 175.
            temperature = (temperature.toDouble().div(5)).roundToInt() * 5
            return temperature
        }
        return temperature
    }

    /**
     * Returns the text unchanged when it is empty or when no pattern below yields an integer.
     * Every branch returns, so at most one temperature is rewritten. Each lookup uses
     * indexOfFirst, so a pattern examines only the first matching token and never tries a later
     * one.
     */
    fun convertTemperatureText(text: String, to: TemperatureUnit): String {
        if (text.isNotEmpty()) {
            // Every separator is one character, which replaceToken relies on to rebuild offsets;
            // "Bake at 180 °C." becomes Bake, at, 180, °C and a trailing empty token.
            val textArray = text.split(" ", "(", ")", ".", "!", ",", "@")
            var index = textArray.indexOfFirst { it == "°C" }
            // This is skipped when a °F token is also present, so text that already gives both
            // units is left alone. The index - 1 check makes sure a token exists before the unit.
            // When converting to Celsius, this block does nothing and the search goes on.
            if (index != -1 && !textArray.contains("°F") && index - 1 in textArray.indices) {
                if (to == TemperatureUnit.Fahrenheit) {
                    val textTemp = textArray[index - 1].toIntOrNull()
                    if (textTemp != null) {
                        // With "Bake at 180 °C." this yields 355, and the result is "Bake at 355
                        // °F.".
                        val convertedTemp = TemperatureUtils.convertTemperature(textTemp, TemperatureUnit.Celsius, TemperatureUnit.Fahrenheit)
                        // The number and the unit are swapped at their own positions in the string.
                        return replaceToken(replaceToken(text, textArray, index, "°F"), textArray, index - 1, "$convertedTemp")
                    }
                }
            }
            index = textArray.indexOfFirst { it == "°F" }
            if (index != -1 && !textArray.contains("°C") && index - 1 in textArray.indices) {
                if (to == TemperatureUnit.Celsius) {
                    val textTemp = textArray[index - 1].toIntOrNull()
                    if (textTemp != null) {
                        val convertedTemp = TemperatureUtils.convertTemperature(textTemp, TemperatureUnit.Fahrenheit, TemperatureUnit.Celsius)
                        // The unit is replaced first because it lies after the number, so its
                        // replacement cannot shift the number's offset, which replaceToken
                        // recomputes from the original tokens.
                        return replaceToken(replaceToken(text, textArray, index, "°C"), textArray, index - 1, "$convertedTemp")
                    }
                }
            }
            index = textArray.indexOfFirst { it == "°" }
            // Handles a degree sign written as its own token between the number and the letter, as
            // in "180 ° C"; index + 1 must exist so the letter after it can be read.
            if (index != -1 && index - 1 in textArray.indices && index + 1 in textArray.indices) {
                val textTemp = textArray[index - 1].toIntOrNull()
                if (textTemp != null) {
                    if (textArray[index + 1] == "C") {
                        if (to == TemperatureUnit.Fahrenheit && !textArray.contains("F")) {
                            val convertedTemp = TemperatureUtils.convertTemperature(textTemp, TemperatureUnit.Celsius, TemperatureUnit.Fahrenheit)
                            return replaceToken(text, textArray, index - 1, "$convertedTemp")
                                .replaceFirst("° C", "° F")
                        }
                    } else if (to == TemperatureUnit.Celsius && textArray[index + 1] != "C" && !textArray.contains("C")) {
                        // Any token other than C after the sign is read as Fahrenheit, so "350 °
                        // F" becomes "175 ° C". replaceFirst changes the letter only where the
                        // text holds the exact sequence "° F".
                        val convertedTemp = TemperatureUtils.convertTemperature(textTemp, TemperatureUnit.Fahrenheit, TemperatureUnit.Celsius)
                        return replaceToken(text, textArray, index - 1, "$convertedTemp")
                            .replaceFirst("° F", "° C")
                    }
                }
            }

            // Matches a lone F token whose preceding number may keep a trailing degree sign, as in
            // "350° F". It converts only toward Celsius, and only when no lone C token appears.
            index = textArray.indexOfFirst { it == "F" }
            if (index != -1 && to == TemperatureUnit.Celsius && !textArray.contains("C") && index - 1 in textArray.indices) {
                val textTemp = textArray[index - 1].removeSuffix("°").toIntOrNull()
                if (textTemp != null) {
                    val convertedTemp = TemperatureUtils.convertTemperature(textTemp, TemperatureUnit.Fahrenheit, TemperatureUnit.Celsius)
                    return replaceToken(replaceToken(text, textArray, index, "C"), textArray, index - 1, "$convertedTemp")
                }
            }
            index = textArray.indexOfFirst { it == "C" }
            if (index != -1 && to == TemperatureUnit.Fahrenheit && !textArray.contains("F") && index - 1 in textArray.indices) {
                val textTemp = textArray[index - 1].removeSuffix("°").toIntOrNull()
                if (textTemp != null) {
                    val convertedTemp = TemperatureUtils.convertTemperature(textTemp, TemperatureUnit.Celsius, TemperatureUnit.Fahrenheit)
                    return replaceToken(replaceToken(text, textArray, index, "F"), textArray, index - 1, "$convertedTemp")
                }
            }


            // Matches a unit glued to the number, as in "180°C", which becomes "355°F". A token
            // with other text around it fails toIntOrNull, and the search continues.
            index = textArray.indexOfFirst { it.contains("°C") }
            if (index != -1 && to == TemperatureUnit.Fahrenheit) {
                val indexF = textArray.indexOfFirst { it.contains("°F") }
                if (indexF == -1) {
                    val string = textArray[index]
                    textArray[index].removeSuffix("°C").toIntOrNull()
                        ?.let { temperature ->
                            val convertedTemp = TemperatureUtils.convertTemperature(temperature, TemperatureUnit.Celsius, TemperatureUnit.Fahrenheit)
                            // This return leaves convertTemperatureText itself, because let is
                            // inline.
                            return text.replaceFirst(string, "$convertedTemp°F")
                        }
                }
            }

            index = textArray.indexOfFirst { it.contains("°F") }
            if (index != -1 && to == TemperatureUnit.Celsius) {
                val indexC = textArray.indexOfFirst { it.contains("°C") }
                if (indexC == -1) {
                    val string = textArray[index]
                    textArray[index].removeSuffix("°F").toIntOrNull()
                        ?.let { temperature ->
                            val convertedTemp = TemperatureUtils.convertTemperature(temperature, TemperatureUnit.Fahrenheit, TemperatureUnit.Celsius)
                            return text.replaceFirst(string, "$convertedTemp°C")
                        }
                }
            }

            // A bare trailing degree sign, as in "350°", is taken as Fahrenheit and converted only
            // toward Celsius, giving "175°".
            index = textArray.indexOfFirst { it.contains("°") }
            if (index != -1 && to == TemperatureUnit.Celsius) {
                val string = textArray[index]
                textArray[index].removeSuffix("°").toIntOrNull()
                    ?.let { temperature ->
                        val convertedTemp = TemperatureUtils.convertTemperature(temperature, TemperatureUnit.Fahrenheit, TemperatureUnit.Celsius)
                        return text.replaceFirst(string, "$convertedTemp°")
                    }
            }

            // Matches a letter suffix without a degree sign, as in "180C", which becomes "355F".
            // Tokens ending in C that are not a plain number fail to parse and fall through.
            index = textArray.indexOfFirst { it.endsWith("C") }
            if (index != -1 && to == TemperatureUnit.Fahrenheit) {
                val string = textArray[index]
                textArray[index].removeSuffix("C").toIntOrNull()
                    ?.let { temperature ->
                        val convertedTemp = TemperatureUtils.convertTemperature(temperature, TemperatureUnit.Celsius, TemperatureUnit.Fahrenheit)
                        return text.replaceFirst(string, "${convertedTemp}F")
                    }
            }

            index = textArray.indexOfFirst { it.endsWith("F") }
            if (index != -1 && to == TemperatureUnit.Celsius) {
                val string = textArray[index]
                textArray[index].removeSuffix("F").toIntOrNull()
                    ?.let { temperature ->
                        val convertedTemp = TemperatureUtils.convertTemperature(temperature, TemperatureUnit.Fahrenheit, TemperatureUnit.Celsius)
                        return text.replaceFirst(string, "${convertedTemp}C")
                    }
            }
            // A number before the word degrés is taken as Fahrenheit, and only the number changes,
            // so "350 degrés" becomes "175 degrés".
            index = textArray.indexOfFirst { it == "degrés" }
            if (index != -1 && index - 1 in textArray.indices && to == TemperatureUnit.Celsius) {
                val textTemp = textArray[index - 1].toIntOrNull()
                if (textTemp != null) {
                    val convertedTemp = TemperatureUtils.convertTemperature(textTemp, TemperatureUnit.Fahrenheit, TemperatureUnit.Celsius)
                    return replaceToken(text, textArray, index - 1, "$convertedTemp")
                }
            }

            // Works like the degrés case for the English word; neither word triggers a conversion
            // toward Fahrenheit.
            index = textArray.indexOfFirst { it == "degrees" }
            if (index != -1 && index - 1 in textArray.indices && to == TemperatureUnit.Celsius) {
                val textTemp = textArray[index - 1].toIntOrNull()
                if (textTemp != null) {
                    val convertedTemp = TemperatureUtils.convertTemperature(textTemp, TemperatureUnit.Fahrenheit, TemperatureUnit.Celsius)
                    return replaceToken(text, textArray, index - 1, "$convertedTemp")
                }
            }
        }
        return text
    }
}
