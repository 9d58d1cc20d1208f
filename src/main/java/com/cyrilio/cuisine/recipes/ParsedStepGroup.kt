/*
 * Groups parsed steps under a name, starting with an empty list.
 */
package com.cyrilio.cuisine.recipes

class ParsedStepGroup () {
    var name: String = ""
    var steps: List<ParsedStep> = ArrayList()
}
