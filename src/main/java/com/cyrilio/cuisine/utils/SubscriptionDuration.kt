/*
 * A fixed set of subscription durations; NONE and PROMO_CODE sit beside the monthly and annual
 * periods.
 */
package com.cyrilio.cuisine.utils

enum class SubscriptionDuration {
    NONE,
    PROMO_CODE,
    MONTHLY,
    ANNUAL
}
