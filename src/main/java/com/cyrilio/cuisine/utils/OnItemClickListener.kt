/*
 * Callback contract that hands an implementer a clicked item's position and View.
 */
package com.cyrilio.cuisine.utils

import android.view.View

interface OnItemClickListener {
    fun onItemClicked(position:Int, view: View)
}
