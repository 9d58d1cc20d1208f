/*
 * Wraps a list of Flyer entries, which is empty when none are given.
 */
package com.cyrilio.cuisine.services.stores

data class Flyers(val flyers: List<Flyer> = emptyList())
