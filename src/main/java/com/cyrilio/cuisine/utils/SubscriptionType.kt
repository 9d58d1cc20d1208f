/*
 * A fixed set of subscription tiers, with NONE as its own value.
 */
package com.cyrilio.cuisine.utils

enum class SubscriptionType {
    NONE,
    PRO,
    EXPERT
}
