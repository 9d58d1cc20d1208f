/*
 * Celsius and Fahrenheit units, each tagged with a fixed integer rawValue.
 */
package com.cyrilio.cuisine.utils

enum class TemperatureUnit(val rawValue: Int) {
    Fahrenheit(0),
    Celsius(1)
}
