/*
 * Holds one rebate's flyer dates, merchant, name and price texts.
 */
package com.cyrilio.cuisine.services.stores

/**
 * Every field defaults to null when no value is given.
 */
data class RebateItem(
  val flyer_valid_from: String? = null,
  val flyer_valid_to: String? = null,
  val merchant_logo: String? = null,
  val merchant: String? = null,
  val name: String? = null,
  val current_price: String? = null,
  val pre_price_text: String? = null,
  val price_text: String? = null,
  val ttm_url: String? = null,
)
