/*
 * Wraps the rebate search's result list, which is empty by default.
 */
package com.cyrilio.cuisine.services.stores

data class Rebates(
  val items: List<Rebate> = emptyList()
)
