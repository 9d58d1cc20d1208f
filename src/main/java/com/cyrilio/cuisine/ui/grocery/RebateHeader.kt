/*
 * Mutable holder for a merchant's name and logo string, both empty by default.
 */
package com.cyrilio.cuisine.ui.grocery

data class RebateHeader (var merchantName: String = "", var merchantLogo: String = "")
