/*
 * Holds the text of one parsed recipe step, empty by default.
 */
package com.cyrilio.cuisine.recipes

class ParsedStep () {
    var stepText: String = ""
}
