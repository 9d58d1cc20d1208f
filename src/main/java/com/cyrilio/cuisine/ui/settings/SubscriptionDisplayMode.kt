/*
 * Lists the two subscription display modes, EXPERT and PRO.
 */
package com.cyrilio.cuisine.ui.settings

enum class SubscriptionDisplayMode {
    EXPERT,
    PRO,
}
