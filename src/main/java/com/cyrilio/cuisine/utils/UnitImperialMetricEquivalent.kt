/*
 * Pairs an imperial and a metric measure value, both reassignable after construction.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.data.UnitOfMeasureValue

data class UnitImperialMetricEquivalent(
    var imperial: UnitOfMeasureValue,
    var metric: UnitOfMeasureValue
)
